// Stand-in for the experiment server that a world's main talks to in client mode
// (JAVAClient, ASYNCCommunicator). Not the real server: written from the client's code, it serves
// one client on this machine and does only what that client calls.
//
//   java -cp target/classes stubs/ExperimentServer.java <port> [key=value ...]
//
// Port 0 takes a free port; the first line printed names it. Each key=value becomes a [key, value]
// parameter of the SPAR answer: 12 is sent as an Integer, 12L as a Long, 1.5 as a Double,
// true/false as a Boolean, anything else as a String. Every message is acknowledged. AREQ is
// answered with ANEW holding no agents (none were handed out here); PCYC and ACYC are answered
// with the latest states held for the agents the client subscribes to; DONE's stat-file list is
// printed, then UCID with null ends the client's session.
import com.grid.engine.Globals;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExperimentServer {

    public static void main(String[] args) throws Exception {
        ArrayList<Object> parameters = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            parameters.add(new ArrayList<>(List.of(pair[0], value(pair[1]))));
        }
        Map<Object, Object> states = new HashMap<>();
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
             Socket client = accept(server)) {
            ObjectOutputStream out = new ObjectOutputStream(client.getOutputStream());
            ObjectInputStream in = new ObjectInputStream(client.getInputStream());
            while (true) {
                Object sender = in.readObject();
                int type = (Integer) in.readObject();
                Object data = in.readObject();
                out.writeObject(true);
                out.flush();
                System.out.println("received " + Globals.MessageTypeName(type) + " from " + sender);
                if (type == Globals.PREQ) {
                    send(out, in, Globals.SPAR, new ArrayList<>(List.of(parameters)));
                } else if (type == Globals.AREQ) {
                    send(out, in, Globals.ANEW, new ArrayList<>());
                } else if (type == Globals.PCYC || type == Globals.ACYC) {
                    List<?> message = (List<?>) data;
                    for (Object update : (List<?>) message.get(2)) {
                        states.put(((List<?>) update).get(0), ((List<?>) update).get(1));
                    }
                    ArrayList<Object> updates = new ArrayList<>();
                    for (Object agent : ((Map<?, ?>) message.get(3)).keySet()) {
                        if (states.containsKey(agent)) {
                            updates.add(new ArrayList<>(List.of(agent, states.get(agent))));
                        }
                    }
                    send(out, in, Globals.SINT, new ArrayList<>(List.of(updates, new ArrayList<>())));
                } else if (type == Globals.DONE) {
                    System.out.println("DONE stat files:");
                    for (Object file : (List<?>) ((List<?>) data).get(1)) {
                        System.out.println("  " + ((List<?>) file).get(0) + " " + ((List<?>) file).get(1) + " bytes");
                    }
                    try {
                        send(out, in, Globals.UCID, null);
                    } catch (IOException e) {
                        System.out.println("client left before UCID: " + e);
                    }
                    return;
                }
            }
        }
    }

    private static Socket accept(ServerSocket server) throws IOException {
        System.out.println("experiment server stand-in listening on port " + server.getLocalPort());
        return server.accept();
    }

    /** Sends a message from the server (id 0) and reads the client's acknowledgement. */
    private static void send(ObjectOutputStream out, ObjectInputStream in, int type, Object data) throws Exception {
        out.reset();
        out.writeObject(0);
        out.writeObject(type);
        out.writeObject(data);
        out.flush();
        System.out.println("sent " + Globals.MessageTypeName(type) + " " + data + ", acknowledged: " + in.readObject());
    }

    private static Object value(String text) {
        if (text.matches("-?\\d+")) {
            return Integer.valueOf(text);
        } else if (text.matches("-?\\d+L")) {
            return Long.valueOf(text.substring(0, text.length() - 1));
        } else if (text.matches("-?\\d*\\.\\d+")) {
            return Double.valueOf(text);
        } else if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        return text;
    }
}

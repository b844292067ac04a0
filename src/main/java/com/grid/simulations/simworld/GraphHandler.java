package com.grid.simulations.simworld;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

/**
 * Wraps a JavaScript ScriptEngine together with a separate script context.
 */
public class GraphHandler {
    ScriptEngineManager manager;
    ScriptEngine engine;
    ScriptContext context;
    ArrayList<ScriptContext> graphs = new ArrayList<ScriptContext>();
    Bindings engineScope;
    Simulation simulation;
    public GraphHandler(){
        manager = new ScriptEngineManager();
        
        try {
            // Needs a JavaScript engine on the runtime. Without one, getEngineByName returns null
            // and the put below fails.
            engine = manager.getEngineByName("JavaScript");
            engine.put("x", "hello");
            // print global variable "x"
            engine.eval("print(x);");
            // the above line prints "hello"
            context = new SimpleScriptContext();
            // This scope is separate from the engine's default one, so the same script prints
            // "world" here and "hello" there.
            engineScope = context.getBindings(ScriptContext.ENGINE_SCOPE);
            // add new variable "x" to the new engineScope
            engineScope.put("x", "world");
            // execute the same script - but this time pass a different script context
            engine.eval("print(x);", context);
            // Defined in the engine's default context, then called by name through Invocable.
            engine.eval("function hello(name) { print('Hello, ' + name); }");
            // evaluate a function defined in JavaScript
            ((Invocable) engine).invokeFunction("hello", "Scripting!!" );
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(GraphHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ScriptException ex) {
            Logger.getLogger(GraphHandler.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    public GraphHandler(Simulation simulation) {
        // Engine setup runs before the simulation is stored.
        this();
        this.simulation=simulation;
    }
    
}

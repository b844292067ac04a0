/*
 * Checks that a text field which PopUp adds for cell (0, 0) of a table writes its text into that
 * cell when `keyPressed` receives Enter. The dialog is built and driven on the event dispatch
 * thread, and the key event is passed straight to `keyPressed`.
 */
package com.grid.simulations.simworld;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Editing a table cell in the PopUp dialog.
 */
public class PopUpTest {

    @Test
    public void enterInTheTextFieldStoresItsText() throws Exception {
        JTable table = new JTable(new Object[][]{{"old"}}, new Object[]{"Value"});
        SwingUtilities.invokeAndWait(() -> {
            PopUp popUp = new PopUp("Edit");
            popUp.addTextField(table, 0, 0);
            // The added text field is the first component of the dialog's content pane.
            JTextField field = (JTextField) popUp.getContentPane().getComponent(0);
            field.setText("new");
            popUp.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals("new", table.getValueAt(0, 0));
    }
}

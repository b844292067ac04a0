/*
 * A modal dialog that edits one cell of a JTable. A caller creates it with a title, then calls one
 * add method to attach a combo box, text field or text area, which records the target table, row
 * and column. The dialog listens to its own controls. A combo box choice, Enter in the text field,
 * or the Done button writes the control's value back with setValueAt and, in most cases, closes
 * the dialog. The fields type, affectedTable, affectedRow and affectedColumn are set by the add
 * methods and read by the event handlers, so an add method must run before the dialog is shown.
 */
package com.grid.simulations.simworld;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Acts as the listener for its own controls, so one instance serves exactly one cell edit.
 */
public class PopUp extends JDialog implements ActionListener, KeyListener{

    /**
     * Row and column of the cell that receives the edited value; set together with affectedTable
     * by every add method.
     */
    private int affectedRow;
    private int affectedColumn;
    private JTable affectedTable;
    /**
     * -1 means no control has been added yet, so every handler branch that checks type is skipped.
     */
    private int type =-1;
    public final int TYPE_COMBOBOX = 0;
    public final int TYPE_TEXTFIELD = 1;
    public final int TYPE_TEXTAREA = 1;
    private JTextField textField;
    private JTextArea textArea;
    private JButton exitButton;
    
    /**
     * Because the dialog is modal, setVisible(true) blocks the caller until one of the handlers
     * hides and disposes it.
     */
    PopUp(String title)
    {
        super();
        setTitle(title);
        setModal(true);

        // Controls stack top to bottom in the order they are added, e.g. the text area's scroll
        // pane above the Done button.
        setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    }
        
    /**
     * The selection listener is registered, so each choice immediately runs actionPerformed and is
     * written to the cell.
     */
    public void addComboBox(JComboBox comboBox, JTable affectedTable, int affectedRow, int affectedColumn)
    {
        comboBox.setAlignmentX(Component.CENTER_ALIGNMENT);        
        this.add(comboBox);
        comboBox.addActionListener(this);
        type = TYPE_COMBOBOX;
        this.affectedTable = affectedTable;
        this.affectedRow = affectedRow;
        this.affectedColumn = affectedColumn; 
    }
    
    public void addTextField(JTable affectedTable, int affectedRow, int affectedColumn)
    {
        appendTextField();        
        type = TYPE_TEXTFIELD;
        this.affectedTable = affectedTable;
        this.affectedRow = affectedRow;
        this.affectedColumn = affectedColumn;
        // The target cell must hold a non-null value, since toString is called on it to fill the
        // field.
        textField.setText(affectedTable.getValueAt(affectedRow, affectedColumn).toString());
    }
    
    
    public void addTextArea(JTable affectedTable, int affectedRow, int affectedColumn)
    {
        appendTextArea();        
        type = TYPE_TEXTAREA;
        this.affectedTable = affectedTable;
        this.affectedRow = affectedRow;
        this.affectedColumn = affectedColumn;
        textArea.setText(affectedTable.getValueAt(affectedRow, affectedColumn).toString());
        // Doubles whatever size the dialog has at this moment in both directions, e.g. 200x100
        // becomes 400x200.
        this.setSize(this.getWidth()*2,this.getHeight()*2);
    }
    
    
    public void appendTextField()
    {
        // A field is created only when type is not already TYPE_TEXTFIELD, so repeat calls after
        // addTextField do not stack a second field.
        if(type != TYPE_TEXTFIELD)
        {
            textField = new JTextField();
            textField.setAlignmentX(Component.CENTER_ALIGNMENT);        
            this.add(textField);
            textField.addKeyListener(this);
        }
    }
    
    public void appendTextArea()
    {
        if(type != TYPE_TEXTFIELD)
        {
            textArea = new JTextArea();            
            textArea.setAlignmentX(Component.CENTER_ALIGNMENT);        
            this.add(new JScrollPane(textArea));
            textArea.addKeyListener(this);
            
            // The Done button is created once and reused; its presence also stops combo box
            // selections from closing the dialog.
            if(exitButton == null)
            {
                exitButton = new JButton("Done");
                this.add(exitButton);
                exitButton.addActionListener(this);
                
            }
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        
        if(type == TYPE_COMBOBOX)
        {
            JComboBox comboBox  = (JComboBox) e.getSource();
            affectedTable.setValueAt(comboBox.getSelectedItem(),affectedRow,affectedColumn);
            // With no Done button the first selection closes the dialog; with one, each selection
            // overwrites the cell and the dialog stays open.
            if(exitButton == null)
            {
                setVisible( false );
                this.dispose();
            }
        }
        // Only the Done button commits the text area, so typing alone does not close the dialog.
        if(e.getSource() == exitButton && type == TYPE_TEXTAREA)
        {
              affectedTable.setValueAt(textArea.getText(),affectedRow,affectedColumn);
              setVisible( false );
              this.dispose();
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    
    public void keyPressed(KeyEvent e) {
        if(type == TYPE_TEXTFIELD){
            if(e.getSource() == textField)
            {
                // Enter stores the text and closes the dialog; other keys type into the field.
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    affectedTable.setValueAt(textField.getText(),affectedRow,affectedColumn);
                    setVisible( false );
                    this.dispose();
                }        
            }
            if(e.getSource() == textArea)
            {
                // Copies the current text area content into the cell on each key press, keeping
                // the cell updated while the user types.
                affectedTable.setValueAt(textArea.getText(),affectedRow,affectedColumn);
            }
        }
    }

    public void keyReleased(KeyEvent e) {
    }
}

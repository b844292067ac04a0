package com.grid.simulations.simworld;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Color cell with a colour chooser. The chosen colour keeps the alpha of the one it
 * replaces, so agents drawn translucent stay translucent.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor {

    private JButton button = new JButton();
    private Color currentColor;

    public ColorEditor() {
        button.setBorderPainted(false);
        button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Color chosen = JColorChooser.showDialog(button, "Choose a colour", currentColor);
                if (chosen != null) {
                    int alpha = currentColor == null ? 255 : currentColor.getAlpha();
                    currentColor = new Color(chosen.getRed(), chosen.getGreen(), chosen.getBlue(), alpha);
                }
                fireEditingStopped();
            }
        });
    }

    @Override
    public Object getCellEditorValue() {
        return currentColor;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        currentColor = (Color) value;
        button.setBackground(currentColor);
        return button;
    }
}

/*
 * Checks that pressing Enter in a shown PTextField fires its action listeners. With no command
 * set, the command is the field's text; once setActionCommand is called, it is the set command.
 * Listener and command changes run on the event thread, and keys are sent with Gui.key.
 */
package edu.princeton.swing;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * Job 9: PTextField fires its action listeners on Enter.
 */
public class PTextFieldTest {

    @Test
    public void enterFiresTheTextOrTheSetCommand() throws Exception {
        final PTextField field = new PTextField("typed text");
        final List<String> commands = new ArrayList<String>();
        JFrame frame = Gui.show(field);
        Gui.onEdt(new Gui.Block() {
            public void run() {
                field.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        commands.add(e.getActionCommand());
                    }
                });
            }
        });
        Gui.key(field, KeyEvent.VK_ENTER, '\n', 0);
        Gui.onEdt(new Gui.Block() {
            public void run() {
                field.setActionCommand("go");
            }
        });
        Gui.key(field, KeyEvent.VK_ENTER, '\n', 0);
        // The frame is disposed before the checks, so a failed check does not leave the window
        // open.
        Gui.dispose(frame);
        assertEquals(2, commands.size());
        assertEquals("typed text", commands.get(0));
        assertEquals("go", commands.get(1));
    }
}

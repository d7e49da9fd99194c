/*
 * Window listener that forwards window-closing events, with its stored frame, to
 * MainFrame.access$700.
 */
package dordeto;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseRelay extends WindowAdapter
{

    WindowCloseRelay(MainFrame mainframe)
    {
        owner = mainframe;
    }

    /**
     * Only closing is overridden; other window events use WindowAdapter's empty defaults.
     */
    @Override
    public final void windowClosing(WindowEvent windowevent)
    {
        MainFrame.access$700(owner, windowevent);
    }

    private MainFrame owner;
}

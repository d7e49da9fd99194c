/*
 * Action listener that hands each action event, unchanged, to MainFrame.access$2500 along with the
 * frame it was built with.
 */
package dordeto;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SixthActionRelay
    implements ActionListener
{
    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        // No handling happens here.
        MainFrame.access$2500(owner, actionevent);
    }

    SixthActionRelay(MainFrame mainframe)
    {
        owner = mainframe;
    }

    private MainFrame owner;
}

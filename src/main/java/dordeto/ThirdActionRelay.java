/*
 * Action listener that hands each action event, unchanged, to MainFrame.access$2200 along with the
 * frame it was built with.
 */
package dordeto;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ThirdActionRelay
    implements ActionListener
{
    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        // No handling happens here.
        MainFrame.access$2200(owner, actionevent);
    }

    ThirdActionRelay(MainFrame mainframe)
    {
        owner = mainframe;
    }

    private MainFrame owner;
}

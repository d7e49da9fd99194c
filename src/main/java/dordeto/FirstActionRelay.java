/*
 * Action listener that hands each action event, unchanged, to MainFrame.access$2000 along with the
 * frame it was built with.
 */
package dordeto;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirstActionRelay
    implements ActionListener
{
    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        // No handling happens here.
        MainFrame.access$2000(owner, actionevent);
    }

    FirstActionRelay(MainFrame mainframe)
    {
        owner = mainframe;
    }

    private MainFrame owner;
}

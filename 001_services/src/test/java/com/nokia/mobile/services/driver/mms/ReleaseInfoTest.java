/*
 * Starts the MMS and SMS release-info windows through their main methods and reads back the label
 * each one shows. A shared helper finds the open window by its title, takes its text and disposes
 * it, so the two tests do not see each other's windows.
 */
package com.nokia.mobile.services.driver.mms;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

/** The release-info windows of both parts. They need a display (Xvfb in CI). */
public class ReleaseInfoTest
{
    @Test
    public void mmsWindowShowsTheReleaseVersion()
    {
        ReleaseInfo.main(new String[0]);
        assertEquals("MMS Library - Release 1.0", shownTextAndClose());
    }

    @Test
    public void smsWindowShowsTheReleaseVersion()
    {
        com.nokia.mobile.services.driver.sms.ReleaseInfo.main(new String[0]);
        assertEquals("SMS Library - Release 1.0", shownTextAndClose());
    }

    private static String shownTextAndClose()
    {
        String text = null;
        for (Frame frame : Frame.getFrames())
        {
            // Frame.getFrames also lists frames that were disposed before. isDisplayable skips a
            // window the other test has already closed.
            if ("ReleaseInfo".equals(frame.getTitle()) && frame.isDisplayable())
            {
                // Relies on the window layout: the content pane's first child is a JPanel whose
                // first child is the JLabel. Any other layout makes these casts throw.
                JPanel pane = (JPanel) ((JFrame) frame).getContentPane().getComponent(0);
                text = ((JLabel) pane.getComponent(0)).getText();
                frame.dispose();
            }
        }
        // Null when no open window matched, which makes the caller's assertEquals fail. If several
        // matched, the last one's text wins and every one of them is disposed.
        return text;
    }
}

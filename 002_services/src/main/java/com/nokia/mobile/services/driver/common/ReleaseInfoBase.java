package com.nokia.mobile.services.driver.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public abstract class ReleaseInfoBase extends JFrame {

    /**
     * This file in jar should contain version information
     * about the release in a form of properties.
     */
    public static final String RELEASE_INFO_FILE_NAME = "release.properties";

    public static final String RELEASE_VERSION_PROPERTY = "release.version";

    /**
     * Reads the version from the release file next to the concrete subclass's package.
     */
    public String getReleaseVersion(){
    
      String driverPackage = getClass().getPackage().getName();
  
  
      String fileName = driverPackage.replace('.', '/') + "/" + RELEASE_INFO_FILE_NAME;
      String version = "unknown";
      try {
        Properties props = new Properties();
        // A missing resource gives a null stream, load then fails, and the catch below returns
        // "unknown".
        InputStream is = getClass().getClassLoader().getResourceAsStream(fileName);
        props.load(is);
        is.close();
  
        // "unknown" is also returned when the file lacks the version property.
        version = props.getProperty(RELEASE_VERSION_PROPERTY, version);
      }
      catch (Exception ex) {}
  
      return version;
    }

    public abstract String getReleaseInfo();

    /** Create the panel showing the release info. */
    public Component createComponents() {

	JLabel label = new JLabel(getReleaseInfo());

	//Add the widgets.
        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(30, 30, 10, 30));
        // Zero rows with one column stacks the label vertically.
        pane.setLayout(new GridLayout(0, 1));
        pane.add(label);
        return pane;
        }
    
    /**
     * Shows the release info in a new frame. Closing that frame ends the whole JVM.
     */
    public static void start(ReleaseInfoBase app) {
        //Use the cross-platform look and feel.
        try {
	    // Falls back to the default look and feel if the cross-platform one cannot be set.
	    UIManager.setLookAndFeel(
		UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
	    //ignore
        }

	//Create the top-level container and add contents to it.
        JFrame frame = new JFrame("ReleaseInfo");
        Component contents = app.createComponents();
	frame.getContentPane().add(contents, BorderLayout.CENTER);

	//Finish setting up the frame, and show it.
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {System.exit(0);}
	    });
        frame.pack();
	frame.setVisible(true);
    }
    
}

package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Undecorated modal "About" dialog.<br/><br/>
 * Consists of a background image, the application name, build info, a link, copyright text and the OK button.
 * Clicking the link launches the default internet browser to the URL referenced by the link.
 */
public class AboutDialog
    extends JDialog
{
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(AboutDialog.class.getName());
    
    protected Component bgComponent;
    protected Component appNameComponent;
    protected Component buildComponent;
    protected Component linkComponent;
    protected Component copyrightComponent;
    protected Component buttonsComponent;

    private String linkUrl;
    
    protected JButton okButton;

    private Window window;
    
    /**
     * Delegates with an empty prefix, so the unprefixed message keys such as "about.app" are
     * looked up.
     */
    public AboutDialog(Frame window)
    {
        this(window, "");
    }

    /**
     * Modal with the given owner. Every message key gets keyPrefix in front, so one bundle can
     * hold texts for several about screens.
     */
    public AboutDialog(Frame window, String keyPrefix)
    {
        super(window, true);
        this.window = window;
        init(keyPrefix);
    }

    public AboutDialog(Dialog window)
    {
        this(window, "");
    }

    public AboutDialog(Dialog window, String keyPrefix)
    {
        super(window, true);
        this.window = window;
        init(keyPrefix);
    }

    /**
     * Order matters: initUI must create the components and okButton before setData casts and fills
     * them. pack must run after the texts are set so the size fits them, and before
     * setLocationRelativeTo so centering uses the final size.
     */
    protected void init(String keyPrefix)
    {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setUndecorated(true);
        setName("About.Screen");

        initUI();

        setData(keyPrefix);

        // Enter presses OK, which disposes the dialog.
        getRootPane().setDefaultButton(okButton);

        pack();
        setLocationRelativeTo(window);
    }

    protected void initUI()
    {
        // Created first because createButtonsPanel adds this same button.
        okButton = new JButton();
        okButton.addActionListener(new OKActionListener());

        bgComponent = createBgComponent();
        appNameComponent = createAppNameComponent();
        buildComponent = createBuildComponent();
        linkComponent = createLinkComponent();
        copyrightComponent = createCopyrightComponent();
        buttonsComponent = createButtonsPanel();

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 1;
        panel.add(appNameComponent, gbc);
        gbc.gridy = 2;
        panel.add(buildComponent, gbc);
        gbc.gridy = 3;
        // NONE keeps the link label at its preferred size, so the hand cursor and click area cover
        // only the text, not the whole row.
        gbc.fill = GridBagConstraints.NONE;
        panel.add(linkComponent, gbc);
        gbc.gridy = 4;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(copyrightComponent, gbc);
        gbc.gridy = 5;
        // Reset so the buttons row keeps its 55-pixel height.
        gbc.weighty = 0.0;
        panel.add(buttonsComponent, gbc);
        // background spans all rows behind the other components
        gbc.gridy = 0;
        gbc.gridheight = 6;
        // Added last on purpose: Swing paints higher-index children first, so this label ends up
        // beneath every other component.
        panel.add(bgComponent, gbc);

        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.setBackground(Color.white);

        getContentPane().add(panel);
    }

    /**
     * Overrides of this and the other label factories must return a JLabel, because the setters
     * cast to JLabel.
     */
    protected Component createBgComponent()
    {
        JLabel label = new JLabel();

        return label;
    }

    protected Component createAppNameComponent()
    {
        JLabel label = new JLabel("App Name");
        // The small widths of the other rows let this 200 or the background icon decide the column
        // width. The fixed heights add up to 135+25+50+55 = 265 plus the link height.
        label.setPreferredSize(new Dimension(200, 135));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);

        return label;
    }

    protected Component createBuildComponent()
    {
        JLabel label = new JLabel("Build");
        label.setPreferredSize(new Dimension(10, 25));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.TOP);

        return label;
    }

    /**
     * Creates the label where the link resides <br> 
     * also adds a MouseListener to the UI-Label that will run an OS Browser on the URL provided when it is clicked.
     * 
     * @return a JLabel that contains a hypertext link which, when clicked, follows a hypertext URL.
     */
    protected Component createLinkComponent()
    {
        final JLabel c = new JLabel("Link");
        c.setHorizontalAlignment(SwingConstants.CENTER);
        c.setVerticalAlignment(SwingConstants.CENTER);
        c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        c.setForeground(Color.BLACK);

        c.addMouseListener(new MouseAdapter()
            {
                @Override public void mouseEntered(MouseEvent mouseEvent)
                {
                    c.setForeground(Color.BLUE);
                }

                @Override public void mouseExited(MouseEvent mouseEvent)
                {
                    c.setForeground(Color.BLACK);
                }

                // Reads linkUrl when the click happens, so a later setLink call takes effect
                // without rebuilding the listener.
                @Override public void mouseReleased(MouseEvent mouseEvent)
                {
                    logger.info("About Link Clicked");
                    launchDefaultBrowser(linkUrl);
                }
            });

        return c;
    }

    protected Component createCopyrightComponent()
    {
        JLabel label = new JLabel("Info");
        label.setPreferredSize(new Dimension(10, 50));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);

        return label;
    }

    protected Component createButtonsPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        panel.add(okButton);
        // Transparent so the background image shows around the button.
        panel.setOpaque(false);
        panel.setPreferredSize(new Dimension(10, 55));

        return panel;
    }

    /**
     * Launches the OS default internet browser to the URL specified
     * @param url the String representation of a URL that the OS browser will launch
     */
    protected void launchDefaultBrowser(String url)
    {
        // A null URL, for example when setLink was given null, makes the link do nothing.
        if (url == null)
        {
            return;
        }

        // The array form passes the URL as one argument, with no splitting on spaces. It depends
        // on explorer.exe being available; anywhere else exec throws and the catch below handles
        // it.
        String[] cmd = new String[] { "explorer.exe", url };

        try
        {
            Runtime.getRuntime().exec(cmd);
        }
        catch (Exception e)
        {
            // A failed launch is only logged; the dialog stays open.
            logger.log(Level.WARNING, "Could not launch web browser");
            e.printStackTrace();
        }
    }

    /**
     * After initialization, set the values that will appear in the dialog
     * @param keyPrefix Prefix of the MessageKey to retrieve bundled values
     * <br>This will take the form of <code>keyPrefix + "about.app"</code> etc.
     */
    private void setData(String keyPrefix)
    {
        ImageIcon image = GuiUtils.createImageIcon("genericabout(400x400).gif");
        String app = MessageUtils.lookupMessage(keyPrefix + "about.app");
        String build = getBuildInfo(keyPrefix);
        String copyright = MessageUtils.lookupMessage(keyPrefix + "about.copyright");
        String okText = MessageUtils.lookupMessage(keyPrefix + "about.ok");
        MessageUtils.lookupMessage(keyPrefix + "about.build.tempInfo");
        String linkText = MessageUtils.lookupMessage(keyPrefix + "about.link.text");
        // This local hides the field; the field is set only through setLink.
        String linkUrl = MessageUtils.lookupMessage(keyPrefix + "about.link.url");

        setOkText(okText);
        setBgIcon(image);
        setAppName(app);
        setBuild(build);
        setCopyright(copyright);
        setLink(linkText, linkUrl);
        ((JLabel) buildComponent).setToolTipText(build);
    }

    /**
     * The public setters do not re-pack, so text changed after construction keeps the current
     * dialog size.
     */
    public void setOkText(String t)
    {
        okButton.setText(t);
    }

    public void setBgIcon(Icon image)
    {
        ((JLabel) bgComponent).setIcon(image);
    }

    public void setAppName(String app)
    {
        ((JLabel) appNameComponent).setText(app);
    }

    public void setBuild(String build)
    {
        ((JLabel) buildComponent).setText(build);
    }

    /** 
     * update the link or hyperlink that will be followed when clicked on
     * 
     * @param text the display text that the link component will show
     * @param url the string representation of a valid internet URL
     */
    public void setLink(String text, String url)
    {
        ((JLabel) linkComponent).setText(text);
        this.linkUrl = url;
    }

    public void setCopyright(String c)
    {
        ((JLabel) copyrightComponent).setText(c);
    }

    /**
     * 
     * @param keyPrefix Prefix of the MessageKey to retrieve bundled values
     * @return HTML formatted String that includes the Build info and the Version number
     */
    protected String getBuildInfo(String keyPrefix)
    {
        // Note the version key has no "about." part. For example, build "Build 12" and version
        // "1.0" give "<html><center><font size=4><b>Build 12 1.0</b></font></center></html>".
        String build = MessageUtils.lookupMessage(keyPrefix + "about.build");
        String version = MessageUtils.lookupMessage(keyPrefix + "version");

        String temp = build + " " + version;
        // Values are inserted unescaped, so any markup in the bundle text is rendered as HTML.
        String info = "<html><center><font size=4><b>" + temp + "</b></font></center></html>";

        return info;
    }

    /**
     * Inner class for the Dialog OKAY button 
     */
    private class OKActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            dispose();
        }
    }
}

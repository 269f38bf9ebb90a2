/*
 * Runs a single quick poll window whose three tabs (prompt, visualization, listing), toolbar,
 * status bar and menus all show one shared QuickPollData. A static PollListener subscribes to
 * QuickPollManager and to each poll's data. Every poll event it receives ends in setData, which
 * hands the data to each panel on the event dispatch thread and refreshes the send and save
 * actions. When the manager is STARTED, the event state is STOPPED and the window is hidden, the
 * listener opens the window modally. The View menu check boxes for student attribution and
 * numeric/text results are built by the menu code and then shared with the toolbar, so they must
 * exist before the toolbar is created.
 */
package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.ActionManager;
import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.actions.LaunchHelpAction;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.ModalFrameUtil;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.model.quickpoll.QuickPollType;
import com.ti.eps.nav.host.quickpoll.QuickPollEvent;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Quick poll dialog-panel
 * 
 * 
 */
@SuppressWarnings("serial")
public class QuickPollDialog extends JFrame {

	  /**
     * Identifiers of tabs
     */
    public static enum Tab {
        /**
         * Each index is the position at which the constructor adds the matching view to the tabbed
         * pane, so any reordering must keep the two in step; the message key labels the tab's View
         * menu item.
         */
        PROMPT_VIEW(0, "action.pollPrompt"),
        SUMMARY_VIEW(1, "action.pollVisualization"),
        DETAILS_VIEW(2, "action.pollListing");

        private int index;
        private String messageKey;

        Tab(int index, String messageKey) {
            this.index = index;
            this.messageKey = messageKey;
        }

        public int index() {
            return index;
        }
        /**
         * @return the messageKey
         */
        public String messageKey() {
            return messageKey;
        }
    }
	

    private static final Logger log = Logger.getLogger( "QuickPollDialog" );
    /**
     * Created lazily, returned by both getInstance methods and repainted at the end of every
     * setData update.
     */
    private static QuickPollDialog QUICKPOLL_INSTANCE = null;
    /**
     * Shared by all dialogs; created once by startListener and then pointed at a dialog by the
     * constructor, or resolved lazily on its first event.
     */
    private static PollListener pollListener;
    
    private final JFrame owner;
    private final ListingView listingView;
    private final VisualizationView visualizationView;
    private final PromptView promptView;
    private final ToolBar toolBar;
   
    private final JTabbedPane tabbedPane;
    private final StatusBar statusBar;
    /**
     * Kept apart from owner: it is set from outside and read only by showAsModal to choose which
     * frames the modal state covers.
     */
    private JFrame DialogOwner=null;
    /**
     * Created in createMenu and passed to the toolbar together with numAction, so the menu has to
     * be built before the toolbar.
     */
    private JCheckBoxMenuItem attAction;
    private JCheckBoxMenuItem numAction;

    /**
     * Poll currently shown; null until setData receives a poll, and null again after resetDialog.
     */
    private QuickPollData data;


    
    private QuickPollDialog( final JFrame inOwner) {

        // The listener may be built here while QUICKPOLL_INSTANCE is still null, which is why the
        // next line binds it to this instance explicitly.
        startListener();
    	pollListener.setDialog(this);
        owner = inOwner;
        setTitle(MessageUtils.lookupMessage("quickPoll.frame.title"));  
        setIconImage( inOwner.getIconImage() );
        // Closing the window goes through WindowListener to close(), which also stops the poll
        // instead of only hiding the frame.
        setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE);
        // Must exist before createMenu runs, because each SwitchTabAction registers itself as a
        // change listener on this pane.
        tabbedPane = new JTabbedPane();
        setJMenuBar( createMenu());
        setName("QuickPollDialog");
        toolBar = new ToolBar(this, attAction, numAction);
        statusBar = new StatusBar(this );

        tabbedPane.setFont(GuiUtils.getHeadingFont(tabbedPane.getFont()));
        tabbedPane.setName("QuickPoll.TabbedPanel");

        tabbedPane.add(promptView = new PromptView(), Tab.PROMPT_VIEW.index());
        tabbedPane.add(visualizationView = new VisualizationView(), Tab.SUMMARY_VIEW.index());
        tabbedPane.add(listingView = new ListingView(this), Tab.DETAILS_VIEW.index());
        setTabSelection(Tab.PROMPT_VIEW);

        Container contentPane = getContentPane();
        contentPane.add(toolBar, BorderLayout.NORTH);
        contentPane.add(tabbedPane, BorderLayout.CENTER);
        contentPane.add(statusBar, BorderLayout.SOUTH);
       
        
        addWindowListener(new WindowListener());
        
        // Runs only after the views and toolbar exist, because selecting numAction fires its
        // change listener, which calls listingView and visualizationView; the dialog starts in
        // numeric result mode.
        initNumAction(true);
        
    	pack();
        setLocationRelativeTo( inOwner );
    }
    
	/**
	 * Builds the shared listener at most once; the listener registers itself with QuickPollManager
	 * in its constructor, so repeated calls add no further registrations.
	 */
	public static void startListener() {
        if (pollListener==null) {
        	pollListener = new PollListener(QUICKPOLL_INSTANCE);
        }
	}

	
	/**
	 * Returns the dialog to its starting state: no poll in any view, toolbar reset, attribution
	 * off and numeric results on; any change to the check boxes also fires their change listeners,
	 * so the views follow.
	 */
	public void resetDialog() {
		data=null;
		promptView.setData(null);
		listingView.setData(null);
		visualizationView.setData(null);
		toolBar.resetToolbar();
		attAction.setSelected(false);
		numAction.setSelected(true);
	}
	
	
    /**
     * Creates the dialog on the first call with the given owner; later calls return the existing
     * dialog and ignore inOwner.
     */
    public static QuickPollDialog getInstance(JFrame inOwner) {

        synchronized( QuickPollDialog.class ) {
            if( QUICKPOLL_INSTANCE == null ) {
                QUICKPOLL_INSTANCE = new QuickPollDialog( inOwner);
               
            }
        }
        return QUICKPOLL_INSTANCE;
        
    }
    
    /**
     * Same as the variant above, but uses the application frame as owner when it has to create the
     * dialog.
     */
    public static QuickPollDialog getInstance() {

    	 if( QUICKPOLL_INSTANCE == null ) {
             QUICKPOLL_INSTANCE = new QuickPollDialog(Application.getInstance( ).getGui( ).getAppFrame( ));
            
         }

        return QUICKPOLL_INSTANCE;
        
    }
    
    /**
     * Lets callers check for the dialog without creating it, which both getInstance methods would
     * do.
     */
    public static boolean isQuickPollDialog_null( ) {
    	
    	return (QUICKPOLL_INSTANCE == null);
    	
    }
    
    QuickPollData getData() {
    	
        return data;
    }
    
    /**
     * @return true if the resubmit option of the toolbar is selected
     */
    public boolean isResubmit() {
        return toolBar.getResubmitCB().isSelected();
    }

    /**
     * @return new instance of QuickPollData from data entered by user in the
     *         dialog
     */
    QuickPollData createData() {
        return toolBar.createData();
    }

    
    /**
     * Builds the Poll, View and Help menus, and creates attAction and numAction, which the
     * constructor passes to the toolbar afterwards.
     */
    private JMenuBar createMenu() {
        final JMenuBar menuBar = new JMenuBar();
        ActionManager manager = Application.getInstance().getActionManager();

        // Poll Menu
        final JMenu file = createMenu("menu.poll");
        file.add(manager.getAction("StartPoll"));
        file.add(manager.getAction("StopPoll"));
        file.add(manager.getAction("PausePoll"));
        file.add(manager.getAction("ResumePoll"));
        file.add(new JSeparator());
        // Registers a SendResults action bound to this dialog in the shared ActionManager before
        // fetching it, so setData can later look it up by name to update its enabled state.
        manager.addAction("SendResults", new SendResultsAction(this));
        file.add(manager.getAction("SendResults"));
        file.add(new JSeparator());
        file.add(manager.getAction("SavePoll"));
        file.add(new JSeparator());
        // The menu's Close goes through close(), so it stops the poll as well as hiding the
        // window.
        file.add(new AbstractAction(MessageUtils.lookupMessage("action.close.text")) {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        menuBar.add(file);
        
        
        // View Menu
        final JMenu view = createMenu("menu.view");
        // The three radio items share no ButtonGroup; on every tab change each SwitchTabAction
        // updates its own selected property and SelectablePropertyListener copies it to the item,
        // so only the visible tab's item shows as selected.
        final JRadioButtonMenuItem r1 = new JRadioButtonMenuItem(new SwitchTabAction(this, Tab.PROMPT_VIEW));
        view.add(r1);
        ((SwitchTabAction) r1.getAction()).addPropertyChangeListener(new SelectablePropertyListener(r1));
        final JRadioButtonMenuItem r2 = new JRadioButtonMenuItem(new SwitchTabAction(this, Tab.SUMMARY_VIEW));
        view.add(r2);
        ((SwitchTabAction) r2.getAction()).addPropertyChangeListener(new SelectablePropertyListener(r2));
        final JRadioButtonMenuItem r3 = new JRadioButtonMenuItem(new SwitchTabAction(this, Tab.DETAILS_VIEW));
        view.add(r3);
        ((SwitchTabAction) r3.getAction()).addPropertyChangeListener(new SelectablePropertyListener(r3));
        
        view.add(new JSeparator());
        
        attAction = new JCheckBoxMenuItem(MessageUtils.lookupMessage("quickPoll.toolbar.studentAttributionOn"));
        try {
			// A missing or non-numeric mnemonic text only leaves the item without a mnemonic.
			attAction.setMnemonic(Integer.valueOf(MessageUtils.lookupMnemonic("quickPoll.toolbar.studentAttributionOn.mnemonic")).intValue() );
		} catch(Exception e){
			// ignore
		}
        attAction.setSelected(false);
        // User clicks are passed to the toolbar, while the change listener below updates the views
        // on any state change, including programmatic setSelected calls.
        attAction.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		toolBar.setAttribution(attAction.isSelected());
            }
        });

        //detect component state change
        attAction.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				listingView.updateAttribution(attAction.isSelected());
				visualizationView.updateAttribution(attAction.isSelected());
			}
        });
        view.add(attAction);
        
                
        numAction = new JCheckBoxMenuItem(MessageUtils.lookupMessage("quickPoll.toolbar.openpollresultype"));
        try {
        	numAction.setMnemonic(Integer.valueOf(MessageUtils.lookupMnemonic("quickPoll.toolbar.openpollresulttype.mnemonic")).intValue() );
		} catch(Exception e){
			// ignore
		}
        numAction.setSelected(false);
        numAction.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		toolBar.setAttribution2(numAction.isSelected());
            }
        });

        //detect component state change
        numAction.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// For an open-response poll, switching between numeric and text results discards
				// the marked correct answers; initNumAction saves the correct answer and restores
				// it around this.
				if ((data!=null) && (data.getPollType()==QuickPollType.OPEN_RESPONSE)) 
					data.clearCorrect();
				listingView.updateAttribution(numAction.isSelected());
				visualizationView.updateAttribution2(numAction.isSelected());	
			}
        });
        view.add(numAction);
     
        menuBar.add(view);
        
        
        final JMenu help = GuiUtils.createMenu("menu.help");
        final LaunchHelpAction helpAction = new LaunchHelpAction("action.LaunchHelp.quickPoll");
        GuiUtils.addToMenu(help, helpAction);
        menuBar.add(help);

		return menuBar;
    }
 

    /**
     * Shows the dialog modal to the application frame and, when it is
     * the owner or visible, the activities frame.
     */
    public void showAsModal() {
        // Refreshes the status bar before the window is shown.
        init();
        java.util.List<Frame> windows = new ArrayList<Frame>();
        // When the activities frame owns the dialog, both frames are passed with the application
        // frame first; otherwise the application frame is passed, preceded by the activities frame
        // only while that frame is visible.
        if (Activities.getInstance().getFrame() == getDialogOwner()){
         	windows.add(Activities.getInstance().getFrame());
         	windows.add(0,Application.getInstance().getGui().getAppFrame());
        }
        else {
         	windows.add(Application.getInstance().getGui().getAppFrame());
         	if (Activities.getInstance().getFrame().isVisible()) 
                windows.add(0, Activities.getInstance().getFrame());
        }
        Frame[] ws = windows.toArray(new Frame[0]);
        ModalFrameUtil.showAsAppModal(this, ws);
    }
    
    private void init() {
        statusBar.init();
    }

	/**
     * @return owner of the dialog
     */
    @Override
	public JFrame getOwner() {
        return owner;
    }
    
    /**
     * set student attribution button on/off selector
     */    
    public void setAttribution(){
    	// Toggles rather than sets: each call flips the current attribution state, which fires the
    	// check box's change listener and updates the views.
    	attAction.setSelected(!attAction.isSelected());
    }
    
    
    /**
     * get student attribution button value
     */  
    public boolean getAttribution(){
    	return attAction.isSelected();
    }
       
    
    /**
     * set number/text button on/off selector
     */    
    private void setNumAction(boolean bl){
    	// Keeps the menu check box and the toolbar's numeric/text control in step.
    	numAction.setSelected(bl);
    	toolBar.setAttribution2(bl);
    }

        
	public void initNumAction(boolean bl){
		
		// Selecting numAction can clear the correct answers of an open-response poll through its
		// change listener, so the correct answer is read first and marked again afterwards; if
		// getCorrect returns a response before the switch, setCorrect(thatResponse, true) restores
		// it after.
		if (data!=null) {
			String crct = data.getCorrect();
			setNumAction(bl);
			if (crct!=null) //restore the correct answer after the change
				data.setCorrect(crct,true);
		}
		else {
			setNumAction(bl);	
		}
	}
	 
 
    
    /**
     * get number/text button side
     * return: true: numeric, false: text
     */  
    public boolean isNumericOpenpoll(){
    	return (numAction.isSelected());
    }
       

    private static JMenu createMenu( String inKey ) {

        // Reads the label from key plus ".text" and the mnemonic from key plus ".mnemonic", so
        // "menu.poll" uses menu.poll.text and menu.poll.mnemonic.
        JMenu menu = new JMenu( MessageUtils.lookupMessage( inKey + ".text" ) );
        menu.setMnemonic( MessageUtils.lookupMnemonic( inKey + ".mnemonic" ) );
        return menu;
    }
    
    /**
     * Switches visible tab to given one
     * 
     * @param tab identifier of tab to be set active
     */
    public void setTabSelection(final Tab tab) {
        tabbedPane.setSelectedIndex(tab.index());
    }
        
    
    /**
     * Sets new data to be displayed, and applies them to all visible subcomponents
     * in the event dispatch thread.
     * 
     * @param qpdata
     */
    void setData(final QuickPollData qpdata) {
        // All state changes run inside this Runnable so that Swing components are touched only on
        // the event dispatch thread; callers may be on any thread.
        Runnable run = new Runnable() {
            public void run() {
                data = qpdata; 
                if( data != null ) {
                    // Subscribes the shared listener to the new poll, so its participant, response
                    // and correct-answer changes come back here through setData.
                    data.addListener( pollListener );
                }
                statusBar.updateStatus();
                toolBar.setData(data);
                promptView.setData(data);
                listingView.setData(data);
                visualizationView.setData(data);
                
                // The send and save actions depend on the current data, so their enabled state is
                // recomputed after each change.
                ActionManager actManager = Application.getInstance().getActionManager();
                ((BaseAbstractAction)actManager.getAction( "SendResults" )).updateEnableState();
                ((BaseAbstractAction)actManager.getAction( "SavePoll" )).updateEnableState();
                
                if(QUICKPOLL_INSTANCE!=null)
                	QUICKPOLL_INSTANCE.repaint();
            }
        };
        // On the dispatch thread the update runs at once; otherwise it is queued, so getData may
        // still return the old poll right after this method returns.
        if( SwingUtilities.isEventDispatchThread() ) {
            run.run();
        } else {
            SwingUtilities.invokeLater( run );
        }
    }
    
    
    public void close( ) {
    	 
        // Stops the running poll, then calls force on the class session's queue manager with all
        // student sessions, and only then hides the window; the dialog object stays and can be
        // shown again.
        QuickPollManager.getInstance( ).stopPoll();
        ClassSession.getCurrent().getQueueManager().force( ClassSession.getCurrent().findStudentSessions() );
        this.setVisible( false );
    }
    
    

	/**
	 * Needed because the default close operation is DO_NOTHING_ON_CLOSE.
	 */
	private class WindowListener extends WindowAdapter {
        @Override
        public void windowClosing(WindowEvent e) {

            close( );
        }
    }
  
	/**
     * Listener for QuickPoll changes forwarded to all panels
     */
    public static class PollListener implements QuickPollManager.Listener,
            QuickPollData.Listener {

        /**
         * Null when the listener is built before the dialog; participantAdded, responseChanged and
         * pollStateChanged then fetch it through getInstance(), which may create the dialog.
         */
        private QuickPollDialog dialog;

        public PollListener(QuickPollDialog inDialog) {
            dialog = inDialog;
            // Registering in the constructor is why startListener builds only one listener.
            QuickPollManager.getInstance().addListener(this);
        }

        public void participantAdded(QuickPollData.Event event) {
        	if( dialog == null ) {
                dialog = QuickPollDialog.getInstance();
            }
            dialog.setData(event.getData());
        }

        public void responseChanged(QuickPollData.Event event) {
        	
        	if( dialog == null ) {

                dialog = QuickPollDialog.getInstance();
            }
            dialog.setData(event.getData());

        }

        public void pollSendResults(QuickPollEvent event) {
        }

        public void pollStateChanged(QuickPollEvent event) {
            
        	if( dialog == null ) {

                dialog = QuickPollDialog.getInstance();
            }
            
        	
            // Branches on the manager's current state, not on the state carried by the event.
            switch (event.getManager().getState()) {
            
                case STARTED:
                	
                	  // With the manager STARTED and the event state STOPPED, a hidden dialog is
                	  // shown modally later on the dispatch thread after its owner is raised, and
                	  // the listener subscribes to the current poll's data.
                	  if( event.getState() == QuickPollManager.State.STOPPED ) {
                       
                		 if (!dialog.isVisible() ){

             				SwingUtilities.invokeLater(
										new Runnable( ) {
											public void run() {
 				 
												dialog.getOwner().toFront( );

												dialog.showAsModal();
											}
										} );	
						}
                	
                		event.getManager().getCurrentPoll().addListener(this);
                		log.finest("registered with data");
                	}
                	dialog.setData( event.getManager().getCurrentPoll() );
                                     
                    break;
                case PAUSED:

                	// A paused poll is still the manager's current poll, so that poll is shown.
                	dialog.setData( event.getManager().getCurrentPoll() );
                	break;
                    
                case STOPPED:
                	// Once stopped, the poll data comes from the event rather than from the
                	// manager.
                	dialog.setData(  event.getPollData( ) );
                	 break;

                default:
                    break;
            }
        }

        public void setDialog(QuickPollDialog myQPDialog) {
            dialog = myQPDialog;
        }

        public void correctChanged(QuickPollData.Event inEvent) {

            dialog.setData( inEvent.getData( ) );
        }

    }
    
    /**
     * <code>SwitchTabAction</code> is generic action for tab switching.
     * 
     */
    private static class SwitchTabAction extends BaseAbstractAction implements ChangeListener {
        private final QuickPollDialog dialog;
        private final Tab tab;

        SwitchTabAction(QuickPollDialog dlg, Tab tab) {
            super(tab.messageKey());
            this.tab = tab;
            this.dialog = dlg;
            // Listens from construction on, so the selected property follows the visible tab
            // however it was switched, not only through this action.
            dialog.tabbedPane.addChangeListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            dialog.setTabSelection(tab);
        }

        public void stateChanged(ChangeEvent e) {
            // Only the action whose tab is now visible gets TRUE; AbstractAction fires a property
            // change only when the stored value differs, and SelectablePropertyListener forwards
            // that change to the menu item.
            if (dialog.tabbedPane.getSelectedIndex() == tab.index()) {
                this.putValue("selected", Boolean.TRUE);
            } else {
                this.putValue("selected", Boolean.FALSE);
            }
        }
    }

    
    /**
     * AbstractButton follower of selected property changes in actions
     */
    private static class SelectablePropertyListener implements PropertyChangeListener {
        private final AbstractButton button;

        SelectablePropertyListener(AbstractButton button) {
            this.button = button;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            // Other property changes of the action, such as enabled or name, are ignored.
            if (evt.getPropertyName().equals("selected")) {
                // SwitchTabAction stores only Boolean.TRUE or Boolean.FALSE under this key;
                // setSelected unboxes the value.
                Boolean value = (Boolean) evt.getNewValue();
                button.setSelected(value);
            }
        }
    }


	/**
	 * @return the owner
	 */
	public JFrame getDialogOwner() {
		return this.DialogOwner;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setDialogOwner(JFrame owner) {
		this.DialogOwner = owner;
	}

    
}

package com.ti.eps.nav.host.gui.quickpoll;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.awt.imageFilters.BoundedSizeFilter;
import com.ti.eps.awt.imageFilters.FillAndMaintainAspectRatioFilter;
import com.ti.eps.awt.imageFilters.FilterOp;
import com.ti.eps.awt.imageFilters.FilterUtilities;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.model.quickpoll.QuickPollType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

class PromptView extends JPanel implements ResponseView {

  //
  // The colors we use for our prompt view
  //
  private static final Color BACKGROUND = Color.BLACK;
  private static final Color FOREGROUND = Color.WHITE;

  //
  // The name of the font we used for our font
  //
  private static final String FONT_NAME = "TI Uni";

  //
  // The size of our font (in points)
  //
  private static final int RESPONSES_FONT_SIZE = 20;

  //
  // The font we'll use for our responses string
  //
  private final Font RESPONSES_FONT =
      new Font(FONT_NAME, Font.PLAIN, RESPONSES_FONT_SIZE);

  //
  // The historical font version of RESPONSES_FONT
  //
  private final Font RESPONSES_HISTORICAL_FONT =
      RESPONSES_FONT.deriveFont(Font.ITALIC);

  //
  // The 'current' data we're using
  //
  private QuickPollData data;

  //
  // A map of answer rectangles to their labels
  //
  private Map<Rectangle, String> rectangleLabelMap =
      new HashMap<Rectangle, String>();

  //
  // The response assister
  //
  private ResponseAssister respAssistor;

  //
  // The label showing the number of responses
  //
  private JLabel classResponses;

  //
  // The label that prints out the question text
  //
  private JLabel questionText;

  //
  // The label that draws the image (with the correct aspect ratio)
  //
  private JLabel questionImage;

  //
  // The last image we used here. We keep this so that we can tell if we
  // need to update the image icon
  //
  private Image lastImage = null;

  //
  // An other panel for answers
  //
  private Box answersPanel;

  //------------------------------------------------------------------------

  PromptView() {
    initUI();
    this.respAssistor = new ResponseAssister(this);
    // The listener is added after initUI, so the first setupUI runs with null data and shows the
    // default prompt.
    addMouseListener(this.respAssistor);
  }

  //------------------------------------------------------------------------

  void setData(final QuickPollData data) {
    this.data = data;
    setupUI();
  }

  //------------------------------------------------------------------------

  private void initUI() {
    setName(MessageUtils.lookupMessage("quickPoll.pollPrompt.title"));

    //
    // Create the label for class responses
    //
    classResponses = new JLabel("");
    classResponses.setHorizontalAlignment(SwingConstants.RIGHT);

    //
    // Create the label for question text
    //
    questionText = new JLabel("");
    questionImage = new JLabel();
    answersPanel = new Box(BoxLayout.Y_AXIS);

    //
    // Color everything
    //
    classResponses.setForeground(FOREGROUND);
    questionText.setForeground(FOREGROUND);
    setBackground(BACKGROUND);
    classResponses.setBackground(BACKGROUND);
    questionText.setBackground(BACKGROUND);
    questionImage.setBackground(BACKGROUND);
    answersPanel.setBackground(BACKGROUND);
    // setupUI runs here while data is still null, so the initial view shows blank counts and the
    // default prompt.
    setupUI();
  }

  //------------------------------------------------------------------------

  private void setupUI() {

    //
    // Configure each of the views
    //
    updateResponsesString();
    updateQuestionText();
    updateImagePanel();
    updateAnswers();

    //
    // Cell constraints
    //
    final CellConstraints cc = new CellConstraints();

    //
    // Start with nothing
    //
    removeAll();

    //
    // Based on the question image, arrange our views appropriately
    //
    if (questionImage.getIcon() == null) {
      // With no image there are three columns, 50px margins around a growing centre. Every child
      // goes in column 2.
      setLayout(new FormLayout("50px, fill:d:grow, 50px",
        "3dlu, top:p, 3dlu, top:pref, 3dlu, top:p"));
      add(classResponses, cc.xy(2, 2, CellConstraints.RIGHT,
        CellConstraints.CENTER));
      add(questionText, cc.xy(2, 4));
      add(new JSeparator(), cc.xy(2, 5));
      add(answersPanel, cc.xy(2, 6));
    }
    else {
      // With an image, column 2 holds the image and column 4 the answers, split by a vertical
      // separator in column 3. Grow weights of .1 and 1.0 give most of the extra width to the
      // answers.
      setLayout(new FormLayout("50px, fill:d:grow(.1)," +
        " 3dlu, fill:d:grow(1.0), 50px",
        "3dlu, top:p, 3dlu, top:pref, 3dlu, top:p"));
      add(classResponses, cc.xy(4, 2, CellConstraints.RIGHT,
        CellConstraints.CENTER));
      add(questionText, cc.xyw(2, 4, 3));
      add(new JSeparator(), cc.xyw(2, 5, 3));
      add(questionImage, cc.xy(2, 6, CellConstraints.CENTER,
        CellConstraints.TOP));
      add(new JSeparator(JSeparator.VERTICAL), cc.xy(3, 6));
      add(answersPanel, cc.xy(4, 6, CellConstraints.LEFT,
          CellConstraints.TOP));
    }

    //
    // Need to re-paint if we are shown
    //
    repaint();
  }

  //------------------------------------------------------------------------

  public static Graphics textAntialias(final Graphics graphics) {

    //
    // Configure our graphics context for anti-aliased text
    //
    final Graphics2D g2 = (Graphics2D) graphics;
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                        RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    return g2;
  }

  //------------------------------------------------------------------------
  //***  Render Support                                                  ***
  //------------------------------------------------------------------------

  private void updateResponsesString() {

    //
    // If we don't have a data, blank out the string
    //
    if (data == null) {
      classResponses.setText("");
    }
    else {

      //
      // Set the number of responses and participants
      //
      final Integer[] integers =
          { data.getTotalResponses(), data.getTotalParticipants() };
      // The message is formatted with total responses first and total participants second.
      classResponses.setText(
          MessageUtils.formatMessage("quickPoll.responsesCount.label",
              integers));

      //
      // Set the font based on whether or not its historical
      //
      classResponses.setFont(data.isHistorical() ? RESPONSES_HISTORICAL_FONT :
          RESPONSES_FONT);
    }
  }

  //------------------------------------------------------------------------

  private void updateQuestionText() {

    //
    // Determine the prompt to use
    //
    String prompt;
    if (data != null) {
      prompt = data.getPrompt();
      questionText.setFont(data.isHistorical() ? RESPONSES_HISTORICAL_FONT :
          RESPONSES_FONT);
    }
    else {
      prompt = null;
      questionText.setFont(RESPONSES_FONT);
    }

    //
    // If no prompt was set, set up the default prompt. Also, escape the
    // prompt for html tags
    //
    if (prompt == null) {
      prompt = MessageUtils.lookupMessage("quickPoll.defaultPrompt");
    }
    // The prompt is escaped before being wrapped in HTML, so markup in the prompt is shown as
    // text. Answer labels below are not escaped.
    prompt = GuiUtils.forHTMLTag(prompt);
    questionText.setText("<HTML>" + prompt + "</HTML>");
  }

  //------------------------------------------------------------------------

  private void updateImagePanel() {

    //
    // Get the question image
    //
    final Image image = data == null ? null : data.getQuestionImage();

    //
    // See if no image or different image than what we last set
    //
    if (image == null) {
      // Clearing lastImage means the same image is rescaled if it comes back later.
      lastImage = null;
      questionImage.setIcon(null);
    }
    else if (image != lastImage) {

      //
      // Determine the maximum dimensions of the image
      //
      final int maxWidth = getWidth() / 2;
      // The size limits are half the panel's current size; before layout the panel size may be 0.
      final int maxHeight = getHeight() / 2;

      //
      // Create the resize filters
      //
      final FillAndMaintainAspectRatioFilter rFilter =
        new FillAndMaintainAspectRatioFilter(maxWidth, maxHeight);
      final BoundedSizeFilter bFilter =
        new BoundedSizeFilter(maxWidth, maxHeight);

      //
      // Apply the filters
      //
      final ImageIcon icon =
        new ImageIcon(FilterUtilities.applyFilter(this, image,
          new FilterOp[] { bFilter, rFilter }).getDestinationImage());

      //
      // Set the icon
      //
      questionImage.setIcon(icon);

      //
      // Hold on to this image
      //
      lastImage = image;
    }
  }

  //------------------------------------------------------------------------

  public void updateAnswers() {

    //
    // Get rid of old answer labels
    //
    answersPanel.removeAll();

    //
    // Rebuild the answers panel
    //
    if (data != null) {

      //
      // Get the list of answers
      //
      final List answers = data.getAnswerLabels();

      //
      // Check the type of answers to decide how we are going to display them
      //
      if (data.getPollType() != QuickPollType.OPEN_RESPONSE) {
        boolean first = true;

        //
        // Iterate over the labels
        //
        for (final Iterator iter = answers.iterator(); iter.hasNext();) {
          final String text = (String) iter.next();

          //
          // Separate the answers with a strut
          //
          if (first) {
            first = false;
          }
          else {
            answersPanel.add(Box.createVerticalStrut(10));
          }

          //
          // Create the label
          //
          final JLabel label = new JLabel("<HTML>" + text + "</HTML>");
          label.setName(text);
          label.setForeground(FOREGROUND);
          label.setBackground(BACKGROUND);
          label.setFont(data.isHistorical() ? RESPONSES_HISTORICAL_FONT :
              RESPONSES_FONT);
          answersPanel.add(label);
        }
      }
      else {
        // Open-response polls list no answers and show a single message label instead.
        answersPanel.add(new JLabel(MessageUtils
          .lookupMessage("quickPoll.openResponse")));
      }
    }
  }

  //------------------------------------------------------------------------
  //***  ResponseView Support                                            ***
  //------------------------------------------------------------------------

  // From ResponseView
  public QuickPollData getQuickPollData() {
    return data;
  }

  //------------------------------------------------------------------------

  // From ResponseView
  public String getResponse(final Point point) {

    //
    // The answer
    //
    String answer = null;

    //
    // Iterate over the rectangles to find the answer
    //
    rectangleLabelMap.clear();
    for (int i = 0; i < answersPanel.getComponentCount(); i++) {
      final Component c = answersPanel.getComponent(i);
      if (c.getName() != null) {
        rectangleLabelMap.put(SwingUtilities.convertRectangle(answersPanel,
            c.getBounds(), this), c.getName());
      }
    }
    final Object[] rects = rectangleLabelMap.keySet().toArray();
    // Hits come from rectangleLabelMap, which is rebuilt from the current answer label bounds.
    for (int i = 0; i < rects.length; i++) {

      //
      // Does the rectangle have the point?
      //
      final Rectangle rectangle = (Rectangle) rects[i];
      // The first rectangle that contains the point wins. HashMap order is undefined, so
      // overlapping rectangles give an arbitrary result.
      if (rectangle.contains(point)) {
        answer = rectangleLabelMap.get(rectangle);
        break;
      }
    }

    //
    // Return the answer
    //
    return answer;
  }
}

/*
 * Converts the manager's historical quick polls into a zip archive holding an assessment document,
 * one response file per responding person, and an analysis file of accepted open-response answers.
 * save() opens the zip and calls writeAssessment, which builds the document through
 * createDocumentDataModel. That build also fills the openrespcorrect vector, which
 * writeAssessmentAnalysis reads later, so the assessment must be written first. writeResponses
 * uses compileSessions to find everyone who answered any poll, then writes that person's answers
 * to every poll as items of one section. Write failures surface as ConversionException, which is
 * an IOException, except in the analysis step, which throws RuntimeException.
 */
package com.ti.eps.nav.host.quickpoll;

import com.ti.datamodel.aa.v1.ITiAssessmentAnalysis;
import com.ti.datamodel.aa.v1.adapter.tieps_aa_v1.Factory;
import com.ti.datamodel.aa.v1.adapter.tieps_aa_v1.Item;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.Header;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.Usefile;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSection;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItem;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItemStudentResponse;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItemStudentResponseLogicalId;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItemStudentResponseText;
import com.ti.eps.content.dataModel.Answer;
import com.ti.eps.content.dataModel.CardDataModel;
import com.ti.eps.content.dataModel.ChoiceAnswer;
import com.ti.eps.content.dataModel.ComponentDataModel;
import com.ti.eps.content.dataModel.DocumentDataModel;
import com.ti.eps.content.dataModel.StackDataModel;
import com.ti.eps.content.dataModel.qti.QTICardDataModel;
import com.ti.eps.content.dataModel.qti.QTIComponentDataModel;
import com.ti.eps.content.dataModel.qti.QTIDocumentDataModel;
import com.ti.eps.content.dataModel.qti.QTIStackDataModel;
import com.ti.eps.nav.host.FileUtils;
import com.ti.eps.nav.host.model.quickpoll.OpenResponse;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.model.quickpoll.QuickPollHistory;
import com.ti.eps.nav.host.model.quickpoll.QuickPollResponse;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.session.UserSession;
import com.ti.xml.binder.bind.StructureValidationException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class QuickPollToCaf {
    private final File outputFile;
    private final QuickPollManager manager;
    /**
     * Filled only as a side effect of createDocumentDataModel, with one entry per open-response
     * poll that has a correct answer, and read by writeAssessmentAnalysis.
     */
    private Vector openrespcorrect = new Vector();

    /**
     * Placed between accepted alternate answers when they are joined into one correct-response
     * string for the analysis file.
     */
    public static final char ALT_SEPARATOR = '\u2AFD';

    QuickPollToCaf(QuickPollManager manager, File output) {
        this.manager = manager;
        this.outputFile = output;
    }

    /**
     * Collects, for one open-response poll, the distinct student response texts that count as
     * correct, together with the item identifier used in the analysis file.
     */
    class OpenRespCorrectAnswer {
        String questionNum;
        Vector ansStrings;

        private OpenRespCorrectAnswer(int qNum, String correct, QuickPollData data) {
            Iterator pollRespIter = data.getResponses().keySet().iterator();
            ansStrings = new Vector();

            // A poll number of 3, for example, gives the identifier "1.3.1".
            questionNum = "1." + qNum + ".1";

            while (pollRespIter.hasNext()) {
                // Every response is cast to OpenResponse, so this constructor must only be called
                // for open-response polls, as createDocumentDataModel does.
                QuickPollResponse pollResp = (OpenResponse) data.getResponses().get(pollRespIter.next());

                // Check if response match given a decimal precision value and do not add if it is already exists
                boolean correctResp = false;
                // Without an evaluated value only an exact text match counts. Otherwise a response
                // whose decimal evaluated string equals the correct answer is also accepted, but
                // its raw text, not the evaluated string, is what gets stored.
                if (pollResp.getEvaluated() == null) {
                    if (pollResp.getResponse().equals(correct)) {
                        correctResp = true;
                    }
                } else {
                    if (pollResp.getResponse().equals(correct) || ((OpenResponse) pollResp).getDecimalEvaluatedString().equals(correct)) {
                        correctResp = true;
                    }
                }

                if (correctResp) {
                    // Duplicates are dropped, so each accepted text appears once, in the order the
                    // response map yields it.
                    if (!ansStrings.contains(pollResp.getResponse())) {
                        ansStrings.add(pollResp.getResponse());
                    }
                }
            }
        }

        public Vector getAnsStrings() {
            return ansStrings;
        }

        public String getQuestionNum() {
            return questionNum;
        }

    }



    /**
     * save created assessment.edc and the .usf response files to zip file
     */
    void save() throws IOException {
        // Item numbering in the response files follows the order of this list.
        List historicalPolls = manager.getHistoricalPolls();
        OutputStream os = new FileOutputStream(outputFile);
        ZipOutputStream zo = new ZipOutputStream(os);

        // The assessment is written first because it returns the document the other two steps
        // reference and fills openrespcorrect for the analysis step.
        DocumentDataModel dm = writeAssessment(zo, historicalPolls);
        writeResponses(zo, historicalPolls, dm);

        // the analysis.xml file contains the correct answers of open responses
        writeAssessmentAnalysis(zo, dm);

        try {
            // finish() writes the zip's closing directory; without it the archive would be
            // incomplete.
            zo.finish();
            os.flush();
            os.close();
        } catch (IOException e) {
            throw new ConversionException("error finishing zip file", e);
        }
    }


    /**
     * write QuickPoll as edc file
     *
     * @param polls
     *            List of QuickPollHistory
     * @return documentDataModel if written successfully
     * @throws IOException
     *             if failed to write
     */
    private DocumentDataModel writeAssessment(ZipOutputStream zo, List polls)
            throws ConversionException {
        DocumentDataModel document = createDocumentDataModel();
        ZipEntry edc = new ZipEntry("assessment.edc");
        try {
            zo.putNextEntry(edc);
            // The document is marshalled without validation into a memory buffer and then copied
            // into the open zip entry.
            boolean validate = false;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // The file name is set to the entry name so that the response headers and the analysis
            // file refer to "assessment.edc".
            document.setFileName(edc.getName());
            document.marshall(b, validate);
            b.writeTo(zo);
            zo.closeEntry();
        } catch (IOException e) {
            throw new ConversionException("error creating QuickPoll.edc", e);
        }

        return document;
    }


    /**
     * Create DocumentDataModel Object based upon the manager's historical polls
     */
    private DocumentDataModel createDocumentDataModel() {
        DocumentDataModel document = new QTIDocumentDataModel();

        // The stack holds a single card, and that card gets one component per poll.
        StackDataModel stack = new QTIStackDataModel();
        stack.setTitle("QuickPoll");
        stack.setAppVarName("QPOLL");
        stack.setMemoryLocation(1);
        stack.setRequiredDeviceLogin(false);
        stack.setDeleteAnswerFile(false);
        stack.setEchoState(false);
        stack.setRevision(1);
        stack.setTeachingTime(0);
        stack.setTitlingScheme(0);
        stack.setType(1);
        stack.setAutoDelete(0);

        CardDataModel card = new QTICardDataModel();
        card.setTitle("Section");
        card.setComplete(true);

        int qno = 1;

        List polls = manager.getHistoricalPolls();

        // The list is reversed and then walked from its end, which visits polls in their original
        // order. With three polls, i runs 2, 1, 0 and picks original items 0, 1, 2, while qno
        // gives IDs 1, 2, 3.
        List singleArrayList = new ArrayList(polls);
        Collections.reverse(singleArrayList);

        for (int i = singleArrayList.size() - 1; i >= 0; --i) {
            QuickPollHistory history = (QuickPollHistory) singleArrayList.get(i);
            QuickPollData qpd = history.data;

            ComponentDataModel component = new QTIComponentDataModel();
            component.setID(qno++ + "");
            component.setTitle(qpd.getPrompt());
            component.setQuestionText(qpd.getPrompt());
            component.setImage(qpd.getQuestionImage());
            card.addChild(component);

            Vector answers = new Vector();
            switch (qpd.getPollType()) {
                case OPEN_RESPONSE:
                    component.setItemType("ShortAnswerQuestion");
                    component.setResponseType(0);
                    // create correct answer if exists
                    String qpdCorrect = qpd.getCorrect();

                    // A poll with no correct answer gets an empty Answer and no analysis entry.
                    if (qpdCorrect == null) {
                        answers.add(new Answer());
                    } else {
                        answers.add(new ChoiceAnswer(qpdCorrect, true));
                        // store the correct answers in the vector
                        openrespcorrect.add(new OpenRespCorrectAnswer(singleArrayList.size() - i, qpdCorrect, qpd));
                    }

                    component.setAnswers(answers);
                    break;
                // Choice IDs are letters in label order, so three labels get A, B and C, and each
                // choice's correctness comes from the poll data.
                default: // all multi-choice
                    component.setItemType("StandardResponseQuestion");
                    component.setResponseType(0);
                    char ansno = 'A';
                    Iterator answerLabelIterator = qpd.getAnswerLabels().iterator();
                    while (answerLabelIterator.hasNext()) {
                        String answerLabel = (String) answerLabelIterator.next();
                        ChoiceAnswer c = new ChoiceAnswer(answerLabel, false);
                        c.setCorrect(qpd.isCorrect(answerLabel));
                        c.setID((ansno++) + "");
                        answers.add(c);
                    }
                    component.setAnswers(answers);
            }
        }

        stack.addChild(card);

        document.addChild(stack);

        return document;
    }


    /**
     * Write StudentASSESSMENT.usf polls
     *
     * @param zo
     *            ZipOutputStream
     * @param polls
     *            List of QuickPollHistory
     * @param document
     *            DocumentDataModel for assessment
     * @throws IOException
     *             if failed to write
     */
    void writeResponses(ZipOutputStream zo, List polls, DocumentDataModel document)
            throws IOException {
        // Only people who answered at least one poll get a response file.
        List people = compileSessions(polls);

        Iterator i = people.iterator();
        while (i.hasNext()) {
            Person p = (Person) i.next();
            UserSession session = FileUtils.getUserSession(p);
            // The section counter is used once, so each file has exactly one section, numbered 1;
            // item numbers restart at 1 for each person.
            int section = 1;
            int item = 1;

            Header header = new Header();
            header.setStudentId(p.getUserInfo().getUserName());
            header.setGuid("");
            header.setFilename(document.getFileName());
            // The revision comes from the document's first child, the stack built with revision 1.
            header.setRevision(document.getChild(0).getRevision() + "");
            header.setSerialNumber(session.getDeviceID().toString());

            Usefile usefile = new Usefile();
            usefile.setHeader(header);

            UsefileSection usefileSection = new UsefileSection();
            usefileSection.setIdentifier(section++);
            usefile.getUsefileSection().add(usefileSection);

            // Every poll gets an item for every person, even for polls that person did not answer.
            Iterator polliter = polls.iterator();
            while (polliter.hasNext()) {
                QuickPollHistory history = (QuickPollHistory) polliter.next();

                UsefileSectionItem usefileSectionItem = new UsefileSectionItem();
                usefileSectionItem.setIdentifier(item++);
                usefileSection.getUsefileSectionItem().add(usefileSectionItem);

                // A person who did not answer gets null here; null is not an OpenResponse, so it
                // takes the multiple-choice branch and the response is left without content.
                QuickPollResponse qpResponse = history.data.getResponse(p);
                UsefileSectionItemStudentResponse usefileSectionItemStudentResponse = new UsefileSectionItemStudentResponse();

                if (qpResponse instanceof OpenResponse) {
                    usefileSectionItemStudentResponse.setType("OpenResponse");
                    usefileSectionItem.setTemplateId("Text_Response");
                    UsefileSectionItemStudentResponseText usefileSectionItemStudentResponseText = new UsefileSectionItemStudentResponseText();
                    usefileSectionItemStudentResponseText.setContent(qpResponse.getResponse().toString());
                    usefileSectionItemStudentResponse.getContent().add(usefileSectionItemStudentResponseText);
                } else {
                    usefileSectionItemStudentResponse.setType("MultipleChoice");
                    usefileSectionItem.setTemplateId("Multiple_Response_Label");

                    List answerLabels = history.data.getPollType().getAnswerLabels();

                    if (qpResponse != null) {
                        // The choice is stored as a one-based position in the label list: with
                        // labels A, B, C a response ID of B gives 2, and an ID not in the list
                        // gives 0.
                        int responseOffset = answerLabels.indexOf(qpResponse.getResponseID()) + 1;

                        usefileSectionItemStudentResponse.setResponseId(1);

                        UsefileSectionItemStudentResponseLogicalId usefileSectionItemStudentResponseLogicalId = new UsefileSectionItemStudentResponseLogicalId();
                        usefileSectionItemStudentResponseLogicalId
                                .setIdentifier(responseOffset);
                        usefileSectionItemStudentResponse.getContent()
                                .add(usefileSectionItemStudentResponseLogicalId);
                    }
                }
                usefileSectionItem.getUsefileSectionItemStudentResponse()
                        .add(usefileSectionItemStudentResponse);
            }

            // The entry name is the device ID with spaces removed plus ".usf", so "AB 12" becomes
            // "AB12.usf". Two people with the same device ID would produce the same entry name,
            // which ZipOutputStream rejects with a ZipException.
            String usfFilename = session.getDeviceID().toString()
                    .replaceAll(" ", "")
                    + ".usf";
            zo.putNextEntry(new ZipEntry(usfFilename));
            try {
                // A validation failure aborts the conversion, but any other failure is only
                // printed; the entry is still closed and the loop goes on to the next person.
                usefile.validateAndMarshal(zo);
            } catch (StructureValidationException e) {
                throw new ConversionException("error marshalling usefile", e);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            zo.closeEntry();
        } // finished writing StudentASSESSMENT.usf
    }


    /**
     * compile list of those that replied to this polls
     *
     * @param polls
     *            List of QuickPollHistory
     * @return List of People
     */
    private List compileSessions(List polls) {
        // A list with a contains check keeps people in first-seen order and drops repeats by
        // equals, at the cost of a linear scan per key.
        List uniqueResponses = new ArrayList();
        Iterator iterator = polls.iterator();
        while (iterator.hasNext()) {
            QuickPollHistory history = (QuickPollHistory) iterator.next();
            Collection c = history.data.getResponses().keySet();
            Iterator i = c.iterator();
            while (i.hasNext()) {
                Person key = (Person)i.next();

                if (!uniqueResponses.contains(key)) {
                    uniqueResponses.add(key);
                }
            }
        }

        return uniqueResponses;
    }

    /**
     * Basic error thrown by QuickPollToCaf during conversion.
     */
    public static class ConversionException extends IOException {

        /**
         * The cause is attached with initCause because the message-only IOException constructor is
         * used.
         */
        ConversionException(String message, Throwable t) {
            super(message);
            initCause(t);
        }

    }


    private void writeAssessmentAnalysis(ZipOutputStream zo, DocumentDataModel document) throws IOException {

        final String analysisFileName = "analysis.xml";
        ZipEntry analysis = new ZipEntry(analysisFileName);

        try {
            zo.putNextEntry(analysis);
        } catch (IOException e) {
            // Unlike the other write steps, failures here are wrapped in RuntimeException rather
            // than ConversionException.
            throw new RuntimeException("Error while creating ZipEntry for " + analysisFileName, e);
        }

        Factory factory = new Factory();
        ITiAssessmentAnalysis aa = factory.createTiAssessmentAnalysis();

        aa.getItem();

        aa.getStudent();

        if (document != null) {
            aa.setEdcFile(document.getFileName());
            // The default identifier is replaced by the stack's GUID below, because the document
            // is non-null on this path.
            String ident = "ERF";
            String version = null;
            Item item;

            Iterator it = openrespcorrect.iterator();

            while (it.hasNext()) {
                item = new Item();
                // Accepted texts are joined with ALT_SEPARATOR between them and none after the
                // last, so "0.5" and "1/2" become "0.5", the separator, then "1/2".
                String alternates = new String();
                OpenRespCorrectAnswer oRespCorrectAnswer = (OpenRespCorrectAnswer) it.next();

                Iterator anss = oRespCorrectAnswer.getAnsStrings().iterator();
                while (anss.hasNext()) {
                    alternates += (String) anss.next();
                    if (anss.hasNext()) {
                        alternates += ALT_SEPARATOR;
                    }
                }

                item.setCorrectResponse(alternates);
                // The item ID matches the component numbering from createDocumentDataModel, tying
                // each accepted-answer list to its question.
                item.setId(oRespCorrectAnswer.getQuestionNum());
                aa.getItem().add(item);
            }

            if (document != null) {
                StackDataModel stack = document.getChild(0);
                ident = stack.getGUID();
                version = stack.getVersion();
            }
            aa.setId(ident);
            aa.setVersion(version);
        } else {
            throw new RuntimeException("No edc file");
        }

        try {
            // The analysis is validated and marshalled straight into the open zip entry; a
            // structure error becomes a RuntimeException, and the entry is then left open.
            aa.validateAndMarshal(zo);
        } catch (StructureValidationException e) {
            throw new RuntimeException("AssessmentAnalysis XML binder structure is invalid", e);
        }

        zo.closeEntry();

    }

}

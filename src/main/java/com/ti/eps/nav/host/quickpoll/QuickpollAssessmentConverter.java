package com.ti.eps.nav.host.quickpoll;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.content.dataModel.ChoiceAnswer;
import com.ti.eps.content.dataModel.ComponentDataModel;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.model.quickpoll.QuickPollType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Makes a quick poll of an assessment question. A short-answer question becomes an open
 * response poll, any other a multiple choice poll offering the question's choices. The answer
 * the question marks correct is marked correct in the poll. For an open response poll the
 * converter also tells in which mode the responses are best shown: as numbers if the correct
 * answer is a number, as text if it is not.
 */
public class QuickpollAssessmentConverter
{

   private static final String SHORT_ANSWER = "ShortAnswerQuestion";

   /** Set by the last conversion: the responses are best shown as numbers. */
   public boolean forceNumericMode;

   /** Set by the last conversion: the responses are best shown as text. */
   public boolean forceTextMode;

   public QuickPollData convertToQuickPollData (ComponentDataModel component,
      DBUSDeviceCode deviceCode)
   {
      // Reset first so the flags describe this conversion alone; a multiple choice poll, or one
      // with no correct answer, leaves both false.
      forceNumericMode = false;
      forceTextMode = false;

      String prompt = component.getQuestionText ();
      if (prompt == null)
      {
         // a host poll always has a prompt; null marks a calculator's poll
         prompt = component.getTitle () == null ? "" : component.getTitle ();
      }
      // Exact, case-sensitive match; every other item type, null included, becomes a multiple
      // choice poll.
      boolean open = SHORT_ANSWER.equals (component.getItemType ());
      QuickPollData data = new QuickPollData (
         open ? QuickPollType.OPEN_RESPONSE : QuickPollType.MULTIPLE_CHOICE,
         prompt, component.getImage (), null, false, true, deviceCode);

      List < String > labels = new ArrayList < String > ();
      String correct = null;
      // Answers that are not ChoiceAnswer are skipped, and the labels keep the order of the choice
      // answers.
      for (Iterator i = component.getAnswers ().iterator (); i.hasNext ();)
      {
         Object answer = i.next ();
         if (answer instanceof ChoiceAnswer)
         {
            ChoiceAnswer choice = (ChoiceAnswer) answer;
            labels.add (choice.getText ());
            // a short answer lists only correct answers; the first is the one marked
            if (correct == null && (open || choice.isCorrect ()))
            {
               correct = choice.getText ();
            }
         }
      }
      // An open response poll gets no labels; the collected texts only serve to find the correct
      // answer.
      if (!open)
      {
         data.setAnswerLabels (labels);
      }
      if (correct != null)
      {
         data.setCorrect (correct, true);
         if (open)
         {
            // Double.parseDouble trims whitespace and accepts forms such as "1e3", "NaN" and
            // "Infinity", so these count as numbers; "1,5" does not.
            forceNumericMode = isNumber (correct);
            forceTextMode = !forceNumericMode;
         }
      }
      return data;
   }

   private static boolean isNumber (String text)
   {
      try
      {
         Double.parseDouble (text);
         return true;
      }
      catch (NumberFormatException e)
      {
         return false;
      }
   }
}

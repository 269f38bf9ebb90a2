package com.ti.eps.nav.host.gui.activities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Settings of a form activity: the calculators show pages of up to four input fields, each with
 * a prompt, and each field's values are collected into a list of that field. A page count of 0
 * leaves the number of pages open.
 */
public class FormConfiguration implements Configuration {

    /** One input field: the list its values go into and the prompt shown for it. */
    public static class Field {
        /**
         * The longest prompt the calculators show; isValidPrompt returns 1 for anything longer.
         */
        private static final int MAX_PROMPT_LENGTH = 14;
        private static final int MAX_LIST_LENGTH = 5;

        private final String list;
        private final String prompt;

        public Field(String list, String prompt) {
            this.list = list;
            this.prompt = prompt;
        }

        public String getList() {
            return list;
        }

        public String getPrompt() {
            return prompt;
        }

        /**
         * Returns 0 for a valid prompt, 1 when it is empty or longer than the calculators show and
         * 2 when it has a character other than a letter, digit, space or simple punctuation.
         */
        public int isValidPrompt() {
            // Length is tested before characters, so a 15-character prompt returns 1 even when it
            // also has characters the pattern refuses.
            if (prompt.length() == 0 || prompt.length() > MAX_PROMPT_LENGTH) {
                return 1;
            }
            // The pattern would match an empty prompt, but the length test above has already
            // returned 1 for it.
            return prompt.matches("[A-Za-z0-9 .,:?!()+\\-]*") ? 0 : 2;
        }

        /** A list name is 1 to 5 letters or digits and starts with a letter. */
        public boolean isValidList() {
            // "FORM1" passes, "1FORM" fails on its first character, "FORMS1" fails on length, and
            // an empty name fails because the pattern needs a leading letter.
            return list.length() <= MAX_LIST_LENGTH && list.matches("[A-Za-z][A-Za-z0-9]*");
        }
    }

    private int pageCount = 1;
    private int fieldCount = 1;
    private boolean submitAfterEachPage = false;
    /**
     * Four fields by default; fieldCount says how many of them, counted from the start, are used.
     */
    private List<Field> fields = new ArrayList<Field>(Arrays.asList(
        new Field("FORM1", "ITEM 1"), new Field("FORM2", "ITEM 2"),
        new Field("FORM3", "ITEM 3"), new Field("FORM4", "ITEM 4")));
    private TupleGroup collectGroup;

    /** The group of the lists of the used fields; the same object while they stay the same. */
    public TupleGroup getCollectListGroup() {
        // fieldCount must not exceed the size of fields, or get(i) throws. Names are upper-cased,
        // so "form1" and "FORM1" give the same group.
        final String[] names = new String[fieldCount];
        for (int i = 0; i < fieldCount; i++) {
            names[i] = fields.get(i).getList().toUpperCase();
        }
        // Arrays.equals compares the names in order, so swapping two fields' lists also makes a
        // new group.
        if (collectGroup == null || !Arrays.equals(collectGroup.getCoords(), names)) {
            collectGroup = new TupleGroup(names);
        }
        return collectGroup;
    }

    public int getVersion() {
        return 0;
    }

    /** Students may always come back to a form. */
    public boolean isReentryAllowed() {
        return true;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getFieldCount() {
        return fieldCount;
    }

    public void setFieldCount(int fieldCount) {
        this.fieldCount = fieldCount;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public boolean isSubmitAfterEachPage() {
        return submitAfterEachPage;
    }

    public void setSubmitAfterEachPage(boolean submitAfterEachPage) {
        this.submitAfterEachPage = submitAfterEachPage;
    }

    public void store(Properties p, String prefix) {
        p.setProperty(prefix + "pageCount", Integer.toString(pageCount));
        p.setProperty(prefix + "fieldCount", Integer.toString(fieldCount));
        p.setProperty(prefix + "submitAfterEachPage", Boolean.toString(submitAfterEachPage));
        // Every field is stored, including those past fieldCount, so their lists and prompts come
        // back when the count is raised again.
        for (int i = 0; i < fields.size(); i++) {
            p.setProperty(prefix + "field." + i + ".list", fields.get(i).getList());
            p.setProperty(prefix + "field." + i + ".prompt", fields.get(i).getPrompt());
        }
    }

    public void load(Properties p, String prefix) {
        // Each missing key keeps the value the object already has.
        pageCount = Settings.getInt(p, prefix + "pageCount", pageCount);
        fieldCount = Settings.getInt(p, prefix + "fieldCount", fieldCount);
        submitAfterEachPage = Settings.getBoolean(p, prefix + "submitAfterEachPage", submitAfterEachPage);
        // Only as many fields as the list holds now are read; stored entries beyond that are
        // ignored.
        for (int i = 0; i < fields.size(); i++) {
            fields.set(i, new Field(p.getProperty(prefix + "field." + i + ".list", fields.get(i).getList()),
                                    p.getProperty(prefix + "field." + i + ".prompt", fields.get(i).getPrompt())));
        }
    }
}

/*
 * Checks three things about ActivityConfiguration. Settings saved to an .act file load back for
 * each activity type. A failed load leaves the configuration as it was. Starting a list activity
 * checks the seed list against the calculator list length. Each configuration comes from a new
 * ActivityData, so no state passes between saving and loading except the file.
 */
package com.ti.eps.nav.host.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationType;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.model.roster.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The activity settings file and the checks before an activity starts.
 */
public class ActivityConfigurationTest {

    /**
     * Each test gets a fresh folder, so the names type + ".act" cannot collide.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void settingsOfEachActivityTypeAreSavedAndLoadedBack() throws Exception {
        // Every setting is set for every type, so the round trip covers sub-configurations the
        // type does not use.
        for (ActivityType type : ActivityType.values()) {
            ActivityConfiguration saved = new ActivityData(null).getActivityConfiguration();
            saved.setActivityType(type);
            // Only the first and last of these bounds are checked back, as XMin -5 and YMax 3.
            saved.getWindowSettings().setWindowBounds(-5, 7, -2, 3);
            saved.getCursorConfiguration().setXListName("L3");
            saved.getCursorConfiguration().setCursorXStepSizeString("0.5");
            saved.getEquationConfiguration().setNumEquationsPerStudent(3);
            // With three lists and only list 2 renamed, the loaded names come back as L1, DIST and
            // L3, so lists 1 and 3 keep their default names.
            saved.getListConfiguration().setNumListsPerStudent(3);
            saved.getListConfiguration().setList2Name("DIST");
            // Four fields are saved, but only the first prompt is checked after loading.
            saved.getFormConfiguration().setFields(new ArrayList<FormConfiguration.Field>(Arrays.asList(
                new FormConfiguration.Field("AGE", "YOUR AGE"), new FormConfiguration.Field("H", "HEIGHT"),
                new FormConfiguration.Field("W", "WEIGHT"), new FormConfiguration.Field("S", "SHOE"))));
            saved.getNumberlineConfiguration().setShowGuide(false);
            saved.getEstimationConfiguration().setEstimationType(EstimationType.SHADE_TRIANGLE);
            saved.getEstimationConfiguration().setPrompt("HALF OF IT");
            saved.getActivitySpaceConfiguration().setStudentAttribution(false);
            File file = tmp.newFile(type + ".act");
            // saveSettingsToFile reports failure by returning false rather than throwing.
            assertTrue(saved.saveSettingsToFile(file));

            // Loading goes into a separate configuration, so every value asserted below must have
            // come through the file.
            ActivityConfiguration loaded = new ActivityData(null).getActivityConfiguration();
            ActivityConfigurationMarshallerStatus status = loaded.loadSettingsFromFile(file);

            assertTrue(status.getSuccess());
            // a type the class's calculators cannot run falls back to a cursor activity
            ActivityType expected = type.getAppType().supports(Application.getDeviceCode()) ? type : ActivityType.CURSOR;
            assertEquals(expected, loaded.getActivityType());
            assertEquals(-5, loaded.getWindowSettings().getXMin(), 0);
            assertEquals(3, loaded.getWindowSettings().getYMax(), 0);
            assertEquals("L3", loaded.getCursorConfiguration().getXListName());
            assertEquals("0.5", loaded.getCursorConfiguration().getCursorXStepSizeString());
            assertEquals(3, loaded.getEquationConfiguration().getNumEquationsPerStudent());
            assertEquals(Arrays.asList("L1", "DIST", "L3"),
                Arrays.asList(loaded.getListConfiguration().getCollectListGroup().getCoords()));
            assertEquals("YOUR AGE", loaded.getFormConfiguration().getFields().get(0).getPrompt());
            assertFalse(loaded.getNumberlineConfiguration().getShowGuide());
            assertEquals(EstimationType.SHADE_TRIANGLE, loaded.getEstimationConfiguration().getEstimationType());
            assertEquals("HALF OF IT", loaded.getEstimationConfiguration().getPrompt());
            assertFalse(loaded.getActivitySpaceConfiguration().getStudentAttribution());
        }
    }

    @Test
    public void unreadableSettingsFileFailsAndChangesNothing() throws Exception {
        ActivityConfiguration config = new ActivityData(null).getActivityConfiguration();
        config.setActivityType(ActivityType.LIST);

        assertFalse(config.loadSettingsFromFile(new File(tmp.getRoot(), "missing.act")).getSuccess());
        File notSettings = tmp.newFile("list.txt");
        assertFalse(config.loadSettingsFromFile(notSettings).getSuccess());
        assertEquals(ActivityType.LIST, config.getActivityType());
    }

    @Test
    public void listActivityRefusesToSeedListLongerThanCalculatorList() throws Exception {
        // The activity data is kept because the seed lists are added to it and read from it below.
        ActivityData data = new ActivityData(null);
        ActivityConfiguration config = data.getActivityConfiguration();
        config.setActivityType(ActivityType.LIST);
        ListConfiguration lists = config.getListConfiguration();
        lists.setNumListsPerStudent(1);
        // Seeding type 2 makes startActivity check seed lists taken from the activity data; type 0
        // does not check them.
        lists.setSeedingType(2);
        List values = new ArrayList();
        // The teacher's L1 holds exactly getMaxNumEltsInLists values, the largest length that is
        // still accepted.
        for (int i = 0; i < lists.getMaxNumEltsInLists(); i++) {
            values.add(new DoubleMathNumber(i));
        }
        Teacher teacher = new Teacher(new UserInfo("teacher", "pw"));
        data.addUserDataSet(teacher, new String[]{"L1"}, new List[]{values});

        config.startActivity();
        // The seed data passes through unchanged, all max values of it.
        assertEquals(lists.getMaxNumEltsInLists(), lists.getValidSeedData()[0].size());

        TupleGroup l1 = data.getDataLists()[0];
        // One more row in the teacher's L1 makes the list one longer than the limit, so the next
        // start must throw LargeListWarningException.
        data.addUserTuple(new UserTuple(teacher, l1, new UserTuple.Coordinate[]{
            new UserTuple.Coordinate("L1", new DoubleMathNumber(-1))}));
        try {
            config.startActivity();
            fail("a list longer than a calculator list was accepted");
        } catch (ListConfiguration.LargeListWarningException expected) {
        }
        // the calculators' own lists are not checked
        lists.setSeedingType(0);
        // Under seeding type 0 the same too-long list no longer stops the start.
        config.startActivity();
    }
}

package com.ti.eps.nav.host.gui.activities;

import java.awt.Color;
import java.util.List;

/**
 * This Class implements the Strategy pattern for user equation
 * handling.  It provides a wrapper when determining which type of
 * user (student or teacher) is currently in use.
 */
public class UserEquationPolicy implements UserEquationStrategy, UserDataSettings {
    /**
     * Lazily created teacher policy.
     */
    private static UserEquationPolicy teacherEquationPolicy;
    /**
     * Lazily created student policy.
     */
    private static UserEquationPolicy studentEquationPolicy;
    /**
     * Strategy that handles the equations. Set on construction.
     */
    private UserEquationStrategy strategy;
    /**
     * Settings that supply color and line weight. Set on construction.
     */
    private UserDataSettings settings;
    
    /**
     * Private constructor used to prevent the creation
     * of new strategies
     *
     * @param us the <CODE>UserEquationStrategy</CODE> used to create the policy
     * @param settings the <CODE>UserDataSettings</CODE> used by the policy
     */
    private UserEquationPolicy(UserEquationStrategy us, UserDataSettings settings) {
        // Strategy and settings are fixed here and are never changed afterwards.
        this.strategy = us;
        this.settings = settings;
    }
    
    /**
     * returns a Default Teacher User Equation Policy
     *
     * @return UserEquationPolicy
     */
    public static UserEquationPolicy getTeacherEquationPolicy() {
        // The lazy creation is not synchronized, so two threads calling at once could each build
        // an instance. Callers still get a working policy.
        if (teacherEquationPolicy == null) {
            TeacherEquationStrategy ues = new TeacherEquationStrategy();
            TeacherEquationSettings settings = new TeacherEquationSettings();
            teacherEquationPolicy = new UserEquationPolicy(ues, settings);
        }
        return teacherEquationPolicy;
    }
    
    /**
     * returns a Default Student User Equation Policy
     *
     * @return UserEquationPolicy
     */
    public static UserEquationPolicy getStudentEquationPolicy() {
        // This is created once on first use and shared after that, with the same unsynchronized
        // lazy check as the teacher policy.
        if (studentEquationPolicy == null) {
            StudentEquationStrategy ues = new StudentEquationStrategy();
            StudentEquationSettings settings = new StudentEquationSettings();
            studentEquationPolicy = new UserEquationPolicy(ues, settings);
        }
        return studentEquationPolicy;
    }
    
    /**
     * Gets the default initial color used by the user.
     *
     * @return the default color of the settings
     */
    public Color getDefaultColor() {
        // Color and line weight come from the settings object, while the equation behavior is
        // delegated to the strategy.
        return settings.getDefaultColor();
    }
    
    /**
     * Gets the default initial linewidth used by the user.
     *
     * @return the default line weight of the settings
     */
    public float getDefaultLineWeight() {
        return settings.getDefaultLineWeight();
    }
    
    /**
     * Determines if the two given equations can be merged.
     *
     * @param a the first <CODE>UserEquation</CODE>.
     * @param b the second <CODE>UserEquation</CODE>.
     */
    public boolean canMerge(UserEquation a, UserEquation b) {
        return strategy.canMerge(a,b);
    }
    
    /**
     * Adds an equation to the given <CODE>list</CODE> of <CODE>UserEquations</CODE>.
     *
     * @param list the <CODE>List</CODE> (or sublist) to which the <CODE>UserEquation</CODE> will be added
     * @param equation the <CODE>UserEquation</CODE> to add
     */
    public void addEquation(java.util.List list, UserEquation equation) {
        strategy.addEquation(list, equation);
    }
    
    /**
     * Updates the given <CODE>EquationViewer</CODE> for the given equation.
     *
     * @param cur the <CODE>UserEquation</CODE> current in GUI
     * @param redrawn the <CODE>EquationViewer</CODE> to update
     */
    public void updateEquationPanel(UserEquation cur, EquationViewer redrawn) {
        // This delegates to the strategy, which is where the teacher and student behavior differs.
        strategy.updateEquationPanel(cur, redrawn);
    }
}

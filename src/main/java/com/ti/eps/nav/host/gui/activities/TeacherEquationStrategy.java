package com.ti.eps.nav.host.gui.activities;

import java.util.List;

/**
 * This Class implements the Strategy pattern for teacher equation
 * handling.
 * @see UserEquationPolicy
 */
class TeacherEquationStrategy extends EquationStrategy {
    /**
     * Determines if the two given equation are exactly the same.
     *
     * @param a the first <CODE>UserEquation</CODE>.
     * @param b the second <CODE>UserEquation</CODE>.
     */
    public boolean canMerge(UserEquation a, UserEquation b) {
        // For teachers, merging needs full equality of user, equation text and name, not just a
        // matching name.
        return isEquationUpdate(a, b);
    }
    
    /**
     * Determines if the given Equation has changed.
     *
     * @param cur the <CODE>UserEquation</CODE> current in GUI
     * @param redrawn the <CODE>UserEquation</CODE> to potentially redraw as
     * it has been modified.
     */
    protected boolean isEquationUpdate(UserEquation cur, UserEquation redrawn) {
        if (cur.isCurrent() && redrawn.isCurrent()) {
            String curEqn = cur.getAsString();
            String redrawnEqn = redrawn.getAsString();
            String curEqnName = cur.getEquationName();
            String redrawnEqnName = redrawn.getEquationName();
            // This needs a non null user on cur; unlike the student check, it does not compare two
            // null users.
            return ((cur.getUser().equals(redrawn.getUser())) &&
              (curEqn.equals(redrawnEqn)) &&
              (curEqnName.equals(redrawnEqnName)));
        } else {
            return false;
        }
    }
    
    /**
     * Adds a teacher/shared equation to the given <CODE>list</CODE> of <CODE>UserEquations</CODE>.
     * Defaults for the teacher are initial position in the array.
     *
     * @param list the <CODE>List</CODE> (or sublist) to which the <CODE>UserEquation</CODE> will be added
     * @param equation the <CODE>UserEquation</CODE> to add
     */
    public void addEquation(java.util.List list, UserEquation equation) {
        synchronized (list) {
            // Each new teacher equation goes to the front, so the newest one is first.
            list.add(0,equation);
        }
    }
    
    /**
     * Adds an <CODE>EquationEditor</CODE> to the given equationContainer/submissionPanel
     * for the teacher viewing the student's equations.
     * Defaults for the teacher are initial position in the array.
     *
     * @param equationContainer the <CODE>EquationViewer</CODE> in which the <CODE>EqnEditor</CODE> will be added
     * @param equationEditor the <CODE>EqnEditor</CODE> to add to the <CODE>EquationViewer</CODE>
     */
    protected void addEquation(EquationViewer equationContainer, EquationViewer.EquationEditor equationEditor) {
        // This matches the list order: the newest editor is placed first.
        equationContainer.add(equationEditor, 0);
    }
}

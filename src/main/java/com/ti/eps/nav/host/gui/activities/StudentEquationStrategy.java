package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.Application;

import java.util.List;

/**
 * This Class implements the Strategy pattern for student equation
 * handling.
 * @see UserEquationPolicy
 */
class StudentEquationStrategy extends EquationStrategy {
    private static final String Y_0_EQUATION_LABEL = "Y_0_";
    
    /**
     * Determines if the two given current equations belong to the same user
     * and have the same name.
     *
     * @param a the first <CODE>UserEquation</CODE>.
     * @param b the second <CODE>UserEquation</CODE>.
     */
    public boolean canMerge(UserEquation a, UserEquation b) {
        boolean sameObj = false;
        if (a.isCurrent() && b.isCurrent()) {
            // Two null users count as the same user. Only current equations can merge.
            boolean sameUser = (a.getUser() == null) ? b.getUser() == null : a.getUser().equals(b.getUser());
            boolean sameName = a.getEquationName().equals(b.getEquationName());
            sameObj = (sameUser && sameName);
        }
        return sameObj;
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
            // This is true only for the very same current object, never for an equal copy.
            return cur == redrawn;  //if same object, may need to updated
        } else {
            return false;
        }
    }
    
    /**
     * Adds a student/shared equation to the given <CODE>list</CODE> of <CODE>UserEquations</CODE>,
     * keeping the list ordered by equation name.
     *
     * @param list the <CODE>List</CODE> (or sublist) to which the <CODE>UserEquation</CODE> will be added
     * @param equation the <CODE>UserEquation</CODE> to add
     */
    public void addEquation(java.util.List list, UserEquation equation) {
        int index = 0;
        
        // The result of this call is not used.
        Application.getInstance().getGui().getActivities().getActivityData();
        
        synchronized (list) {
            // Equal names go after the existing ones, which keeps arrival order stable under the
            // insertion scan.
            while (index < list.size()) {
                if (compare((UserEquation) list.get(index), equation) <= 0) {
                    index++;
                } else {
                    break;
                }
            }
            list.add(index,equation);
        }
    }
    
    /**
     * Adds an <CODE>EquationEditor</CODE> to the given equationContainer/submissionPanel
     * for the Student view, keeping the editors ordered by equation name.
     *
     * @param equationContainer the <CODE>EquationViewer</CODE> in which the <CODE>EqnEditor</CODE> will be added
     * @param equationEditor the <CODE>EqnEditor</CODE> to add to the <CODE>EquationViewer</CODE>
     */
    protected void addEquation(EquationViewer equationContainer, EquationViewer.EquationEditor equationEditor) {
        Application.getInstance().getGui().getActivities().getActivityData();
        int index = 0;
        // Editors keep the same order as the equation list.
        while (index < equationContainer.getComponentCount()) {
            EquationViewer.EquationEditor eq =
            (EquationViewer.EquationEditor) equationContainer.getComponent(index);
            if (compare(eq.getEquation(), equationEditor.getEquation()) <= 0) {
                index++;
            } else {
                break;
            }
        }
        equationContainer.add(equationEditor, index);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o) {
        return super.equals(o);
    }
    
    /**
     * {@inheritDoc}
     */
    public int compare(Object o1, Object o2) {
        UserEquation eqn1 = (UserEquation)o1;
        UserEquation eqn2 = (UserEquation)o2;
        
        String name1 = eqn1.getEquationName();
        String name2 = eqn2.getEquationName();
        
        // "Y_0_" always sorts last. Every other name is compared with plain String order.
        if (name1.equals(Y_0_EQUATION_LABEL))  { //check for default y_0= case
            return name2.equals(Y_0_EQUATION_LABEL) ? 0 : 1;
        } else if (name2.equals(Y_0_EQUATION_LABEL)) {
            return -1;
        } else {
            return name1.compareTo(name2);
        }
    }
}

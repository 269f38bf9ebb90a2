package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Teacher;

import java.awt.Color;
import java.util.Map;

/**
 * An equation a user sent, such as Y1=2X+1, with the look it is drawn in. Teacher and student
 * equations follow different policies for merging, ordering and default look.
 */
public class UserEquation extends UserData {

    private final String equationName;
    private EquationHandler targetEquation;
    private Color color;
    private float lineWeight;
    private int lineStyle = 0;

    public UserEquation(Person user, String equationName, EquationHandler targetEquation) {
        super(user);
        this.equationName = equationName;
        this.targetEquation = targetEquation;
        // getPolicy reads the user, so these lines must follow super(user). Later policy changes
        // do not restyle existing equations.
        this.color = getPolicy().getDefaultColor();
        this.lineWeight = getPolicy().getDefaultLineWeight();
    }

    public UserEquationPolicy getPolicy() {
        // Only Teacher instances get the teacher policy; any other person, and a null user, get
        // the student policy.
        return getUser() instanceof Teacher ? UserEquationPolicy.getTeacherEquationPolicy()
            : UserEquationPolicy.getStudentEquationPolicy();
    }

    /** Takes over the equation of a newer one of the same user and name. */
    public UserEquation update(UserEquation newer) {
        // Keeps this object's colour, weight, style and showing flag; only the equation and the
        // current flag come from the newer one.
        targetEquation = newer.targetEquation;
        setCurrent(newer.isCurrent());
        return this;
    }

    public Number evaluate(Map vars, MathContext context) {
        // Needs a target equation; isValid is false without one.
        return targetEquation.evaluate(vars, context);
    }

    public String getEquationName() {
        return equationName;
    }

    public EquationHandler getTargetEquation() {
        return targetEquation;
    }

    public void setTargetEquation(EquationHandler targetEquation) {
        this.targetEquation = targetEquation;
    }

    public String getAsString() {
        // No equation reads as empty text.
        return targetEquation == null ? "" : targetEquation.getAsString();
    }

    /** The equation text, as the equation cells paint it (EquationRenderer). */
    @Override
    public String toString() {
        return getAsString();
    }

    /** The equation as HTML text, "Y1=2X+1" with the markup characters escaped. */
    public String getAsHtml() {
        // The ampersand is replaced first, so the & in the later &lt; and &gt; is not escaped
        // twice; "Y1=X<2" gives "Y1=X&lt;2".
        return (equationName + "=" + getAsString()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public boolean isEmpty() {
        // No equation counts as empty, and also as not valid.
        return targetEquation == null || targetEquation.isEmpty();
    }

    public boolean isValid() {
        return targetEquation != null && targetEquation.isValid();
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        // Look changes call attributeChanged; setTargetEquation sends no such notice.
        this.color = color;
        attributeChanged();
    }

    public float getLineWeight() {
        return lineWeight;
    }

    public void setLineWeight(float lineWeight) {
        this.lineWeight = lineWeight;
        attributeChanged();
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
        attributeChanged();
    }
}

/*
 * Bundles one strategy that adds user tuples to activity data with one settings object that
 * supplies a default color and line weight. The four static getters pair the tuple or point
 * strategy with teacher or student settings. Each getter builds its instance on its first call and
 * returns that same object on later calls. An instance keeps no state of its own: it forwards
 * color and line-weight queries to its settings and tuple additions to its strategy.
 */
package com.ti.eps.nav.host.gui.activities;

import java.awt.Color;

public class UserTuplePolicy implements UserDataSettings, UserTupleStrategy {

	/**
	 * Each of these four cached instances stays null until its getter first runs.
	 */
	private static UserTuplePolicy teacherTuplePolicy;
	private static UserTuplePolicy studentTuplePolicy;
	
	private static UserTuplePolicy teacherPointPolicy;
	private static UserTuplePolicy studentPointPolicy;
	
	public static UserTuplePolicy getTeacherTuplePolicy() {
		if (teacherTuplePolicy == null) {
			UserTupleStrategy strategy = new TupleStrategy();
			UserDataSettings settings = new TeacherTupleSettings();
			teacherTuplePolicy = new UserTuplePolicy(strategy, settings);
		}
		return teacherTuplePolicy;
	}
	
	public static UserTuplePolicy getStudentTuplePolicy() {
		if (studentTuplePolicy == null) {
			UserTupleStrategy strategy = new TupleStrategy();
			UserDataSettings settings = new StudentTupleSettings();
			studentTuplePolicy = new UserTuplePolicy(strategy, settings);
		}
		return studentTuplePolicy;
	}
	
	public static UserTuplePolicy getTeacherPointPolicy() {
		if (teacherPointPolicy == null) {
			UserTupleStrategy strategy = new PointStrategy();
			// Point policies reuse the same tuple settings classes as tuple policies, so teacher
			// and student keep the same colors and line weights in both modes.
			UserDataSettings settings = new TeacherTupleSettings();
			teacherPointPolicy = new UserTuplePolicy(strategy, settings);
		}
		return teacherPointPolicy;
	}
	
	public static UserTuplePolicy getStudentPointPolicy() {
		if (studentPointPolicy == null) {
			UserTupleStrategy strategy = new PointStrategy();
			UserDataSettings settings = new StudentTupleSettings();
			studentPointPolicy = new UserTuplePolicy(strategy, settings);
		}
		return studentPointPolicy;
	}
	
	private UserDataSettings settings;
	private UserTupleStrategy strategy;
	
	/**
	 * The constructor is private, so callers can reach instances only through the four getters.
	 */
	private UserTuplePolicy(UserTupleStrategy strategy, UserDataSettings settings) {
		this.strategy = strategy;
		this.settings = settings;
	}
	
	public Color getDefaultColor() {
		return settings.getDefaultColor();
	}
	
	public float getDefaultLineWeight() {
		return settings.getDefaultLineWeight();
	}
	
	public void addUserTuple(ActivityData data, UserTuple tuple) {
		strategy.addUserTuple(data, tuple);
	}
}

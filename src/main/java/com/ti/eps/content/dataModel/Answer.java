package com.ti.eps.content.dataModel;

/**
 * An answer of a component. A plain Answer stands for a question with no set answer.
 */
public class Answer {
}

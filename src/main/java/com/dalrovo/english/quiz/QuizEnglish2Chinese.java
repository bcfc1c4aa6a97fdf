/*
 * Declares an empty class with no fields or methods.
 */
package com.dalrovo.english.quiz;

public class QuizEnglish2Chinese {
}

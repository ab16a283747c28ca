/*
 * Supplies the guide with its fixed script. addIntroLines appends three greeting lines to the
 * caller's list, and buildQuestions appends four questions in the order of their index. Each
 * question is built by chaining option calls, and each option is linked back to its owning
 * question. The caller passes in the lists to fill, and nothing here clears them, so calling
 * either method twice duplicates the entries.
 */
package com.seldetec.up.page.custom;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide's script: the intro lines, and the questions, whose options name the next question's
 * index (-2 ends the guide). Each option's key and value are what is sent to api/user/info.
 */
public class CustomPageData {

    public static void addIntroLines(List<String> lines) {
        lines.add("Hello, I am your coach.");
        lines.add("Answer a few questions about yourself,");
        lines.add("and I will build a training plan for you.");
    }

    /**
     * Questions are added in index order, so a nextStep value is also a list position. Sex leads
     * to the goal question (1). Losing weight leads to the area question (2), while the other two
     * goals skip straight to training frequency (3). Every frequency answer ends the guide with
     * -2.
     */
    public static void buildQuestions(List<Question> questions) {
        questions.add(new Question(0, "Are you a man or a woman?", "I am a %s.")
                .option("sex", "1", "man", 1)
                .option("sex", "2", "woman", 1));
        questions.add(new Question(1, "What is your goal?", "My goal: %s.")
                .option("goal", "slim", "lose weight", 2)
                .option("goal", "muscle", "build muscle", 3)
                .option("goal", "flexible", "stay flexible", 3));
        questions.add(new Question(2, "Where would you like to lose weight?", "Where: %s.")
                .option("area", "belly", "belly", 3)
                .option("area", "legs", "legs", 3)
                .option("area", "arms", "arms", 3)
                .option("area", "all", "all over", 3));
        questions.add(new Question(3, "How often do you train?", "I train %s.")
                .option("level", "0", "rarely", -2)
                .option("level", "1", "once or twice a week", -2)
                .option("level", "2", "three times a week or more", -2));
    }

    public static class Question {
        public int index;
        public String title;
        /** A format string; the chosen option's label fills its placeholder. */
        public String hint;
        public List<QuestionOption> options = new ArrayList<>();

        public Question(int index, String title, String hint) {
            this.index = index;
            this.title = title;
            this.hint = hint;
        }

        /**
         * A private builder step: it creates the option, links it back to this question and
         * returns this so that calls chain; options keep the order they are added in.
         */
        private Question option(String key, String value, String label, int nextStep) {
            QuestionOption option = new QuestionOption();
            option.key = key;
            option.value = value;
            option.label = label;
            option.nextStep = nextStep;
            option.question = this;
            options.add(option);
            return this;
        }
    }

    public static class QuestionOption {
        public String key;
        public String value;
        public String label;
        public int nextStep;
        public Question question;
    }
}

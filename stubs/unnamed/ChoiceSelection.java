package unnamed;

import android.app.Dialog;

/**
 * Stand-in for a library single-choice dialog selection (renamed) read by DialogClickHandler
 * kind 8, a library branch that nothing in the app creates. Called members only; it does nothing.
 */
public class ChoiceSelection {
    public Chooser chooser;
    public int choiceId;
    public String[] options;

    /** Stand-in for the library chooser that owns the dialog. */
    public static class Chooser {
        public Dialog dialog;
        public int selectedIndex;
        public int choiceId;
        public String selectedValue;

        public void onChoice(int choiceId) {
        }
    }
}

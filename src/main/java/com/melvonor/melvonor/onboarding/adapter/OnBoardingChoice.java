package com.melvonor.melvonor.onboarding.adapter;

/**
 * One option of a choice page: its id (what the selection listener stores), its label (what the
 * page shows) and whether the user checked it.
 */
public class OnBoardingChoice {

    private final String id;
    private final String label;
    /**
     * Starts false and is the only field that can change after construction.
     */
    private boolean checked;

    public OnBoardingChoice(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

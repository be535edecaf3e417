/*
 * Callback interface for an options dialog: four on/off toggles pass their new value, the volume
 * passes an int, and three actions take no argument.
 */
package com.veldevo.hanafudaol.system.option;

public interface OptionDialogListener {
    void onToggleBgmChanged(final boolean toggle);

    void onToggleSeChanged(final boolean toggle);

    void onToggleVibrationChanged(final boolean toggle);

    void onChangedSoundVolume(final int volume);

    void onChangePrizeMail();

    void onTogglePrizeConfirmChanged(final boolean toggle);

    void onShowHowToPlay();

    void onDataTakeOver();
}

package com.garnelix.harmonyhub.sdk;

/**
 * Command of a device or activity
 */
public interface ICommand {
    /**
     * Command state enum
     */
    public enum CommandState {
        Press("press"),

        Hold("hold"),

        Release("release"),

        PressRelease("pressrelease");

        private String mState;

		private CommandState(String state) {
            this.mState = state;
        }

        @Override
        public String toString() {
            return mState;
        }
    }

    /**
     * Get the device id associated with the command
     *
     * @return {@link String} device id.
     */
    public String getDeviceID();

    /**
     * Get command id
     *
     * @return {@link String} command id.
     */
    public String getID();

    /**
     * Get command label
     *
     * @return {@link String} command label.
     */
    public String getLabel();

    /**
     * Get command to be displayed in the UI
     *
     * @return {@link String} display label for the command.
     */
    public String getDisplayLabel();

    /**
     * Get command name.
     *
     * @return {@link String} command action.
     */
    public String getAction();

}

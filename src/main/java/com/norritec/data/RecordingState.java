/*
 * Exposes recording state as three int codes and three static tests that compare currentState()
 * against them.
 */
package com.norritec.data;

public class RecordingState {
        static public int STOPPED = 0;
        static public int STARTED = 1;
        static public int PAUSED = 2;

        // always reports the started state
        private static int currentState(){
            int state = STOPPED;
            return STARTED;
        }

        /**
         * Each test calls currentState() afresh, so changing that one method changes all three
         * answers.
         */
        public static boolean isPaused(){
            return (currentState() == PAUSED);
        }

        public static boolean isStarted(){
            return (currentState() == STARTED);
        }

        public static boolean isStopped(){
            return (currentState() == STOPPED);
        }
}

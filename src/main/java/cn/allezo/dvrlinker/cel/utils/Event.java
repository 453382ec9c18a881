/*
 * Holds plain event types with no behavior. Two of them carry a boolean mode and an index, and
 * DisConnectEvent carries no data.
 */
package cn.allezo.dvrlinker.cel.utils;

public class Event {

    public static class FragmentNotice {

        public FragmentNotice(boolean bool, int index) {
            this.mode = bool;
            this.index = index;
        }

        public boolean mode;

        public int index;
    }

    public static class EditorModelEvent {

        public EditorModelEvent(boolean bool, int index) {
            this.mode = bool;
            this.index = index;
        }

        public boolean mode ;
        public int index;
    }

    public static class DisConnectEvent{ }

}

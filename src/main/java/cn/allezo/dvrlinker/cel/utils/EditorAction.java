/*
 * Acts as a single-slot relay: one static listener is stored, and editorComplete notifies it if
 * one is set. A new registration replaces the old one.
 */
package cn.allezo.dvrlinker.cel.utils;

public class EditorAction {

    private static editorCompleteListener mListener;

    public static void setEditorCompleteListener(editorCompleteListener listener) {
        mListener = listener;
    }

    public static void editorComplete(){
        if (mListener != null) mListener.onEditorComplete();
    }

    public interface editorCompleteListener{
        void onEditorComplete();
    }

}

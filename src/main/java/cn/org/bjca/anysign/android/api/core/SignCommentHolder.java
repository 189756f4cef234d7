/*
 * Holds signature and comment objects in two lists created by the instance initializer, so neither
 * is ever null. The public add methods append, and the protected getters return the live lists
 * themselves.
 */
package cn.org.bjca.anysign.android.api.core;

import java.util.ArrayList;

public class SignCommentHolder {

    private ArrayList<SignatureObj> signatures;
    private ArrayList<CommentObj> comments;

    {
        signatures = new ArrayList<>();
        comments = new ArrayList<>();
    }

    protected ArrayList<SignatureObj> getSignatures() {
        return signatures;
    }

    protected ArrayList<CommentObj> getComments() {
        return comments;
    }

    public void addSignature(SignatureObj obj){
        signatures.add(obj);
    }

    public void addComment(CommentObj obj){
        comments.add(obj);
    }
}

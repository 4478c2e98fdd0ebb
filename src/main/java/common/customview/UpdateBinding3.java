/*
 * Update callback whose target and extra argument change type with kind. Kind 0 gives a String and
 * the result to ChatRoomEditDialog.handleNameUpdateResult; any other kind gives an ArrayList, a
 * MutableLiveData and the result to MemberListDialog.resolveMembers.
 */
package common.customview;

import androidx.lifecycle.MutableLiveData;

import call.UpdateCallback;

import java.util.ArrayList;

public final class UpdateBinding3 implements UpdateCallback {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Here kind is the first argument, unlike ClickBinding, RunnableBinding2 and UpdateBinding,
     * where it comes last.
     */
    public UpdateBinding3(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        switch (this.kind) {
            case 0:
                ((ChatRoomEditDialog) this.target).handleNameUpdateResult((String) this.argument, i, obj);
                return;
            default:
                MemberListDialog.resolveMembers((ArrayList) this.target, (MutableLiveData) this.argument, i, obj);
                return;
        }
    }
}

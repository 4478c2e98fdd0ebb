/*
 * Call view listener that overrides nothing here and only keeps its CallMatchController as owner.
 */
package live.aha.ui;

import call.CallView;

final class OwnerHolder implements CallView.CallViewListener {
    final CallMatchController owner;

    OwnerHolder(CallMatchController controller) {
        owner = controller;
    }
}

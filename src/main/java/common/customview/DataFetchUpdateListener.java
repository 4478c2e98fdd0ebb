package common.customview;

import call.UpdateCallback;

/**
 * Hands the fetch result to {@link GiftHistoryDialog.DataFetchHelper#onPageLoaded} together with
 * the captured helper and request id.
 */
public final class DataFetchUpdateListener implements UpdateCallback {

    public final GiftHistoryDialog.DataFetchHelper dataFetchHelper;
    /**
     * Fixed at construction, so every result reaching this listener carries the id it was built
     * with.
     */
    public final long requestId;

    public DataFetchUpdateListener(GiftHistoryDialog.DataFetchHelper dataFetchHelper, long requestId) {
        this.dataFetchHelper = dataFetchHelper;
        this.requestId = requestId;
    }

    @Override
    public void onUpdate(int resultCode, Object result) {
        GiftHistoryDialog.DataFetchHelper.onPageLoaded(dataFetchHelper, requestId, resultCode, result);
    }
}

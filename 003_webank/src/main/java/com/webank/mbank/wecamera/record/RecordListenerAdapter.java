package com.webank.mbank.wecamera.record;

/**
 * record listener adaptor.
 * implement this class if you are interested in the record (start, stop, cancel, progress) period.
 */
public abstract class RecordListenerAdapter implements  RecordCancelListener, RecordStartListener, RecordStopListener{

    @Override
    public void onRecordStop(RecordResult result){}

    @Override
    public void onRecordCancel(RecordResult result){
    }
    @Override
    public void onRecordStart(RecordResult result){
    }

    /**
     * record progress. seconds
     * @param progress
     */
    public void onRecordProgress(int progress){
    };
}

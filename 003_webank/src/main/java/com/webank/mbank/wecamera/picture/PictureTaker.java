/*
 * Builds asynchronous picture jobs around one shared capture FutureTask, which must be set before
 * any job runs. Each job created by createTask blocks on the capture result and then feeds it to a
 * processor. Decoding, saving and displaying are preset processors. getPictureAsync submits the
 * capture task itself.
 */
package com.webank.mbank.wecamera.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Take photo,save to file,set to image view.
 */
public class PictureTaker {

    private FutureTask<PictureData> captureTask;

    private List<PictureProcessor> processors = new ArrayList<PictureProcessor>();

    {
        processors.add(new PictureProcessor() {
            @Override
            public Object process(PictureData data) {
                return null;
            }
        });
    }

    public PictureTaker setCaptureTask(FutureTask<PictureData> task) {
        captureTask = task;
        return this;
    }

    public <T> PictureTask<T> createTask(final PictureProcessor<T> processor) {
        FutureTask<T> task = new FutureTask<T>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // This blocks the worker until the capture task has finished. A capture failure
                // arrives as an ExecutionException, which ResultDispatcher reports and replaces
                // with a null result.
                PictureData data = captureTask.get();
                return processor.process(data);
            }
        });
        return new PictureTask<T>(task);
    }

    public PictureTask<Bitmap> decodeBitmap(BitmapFactory.Options decodeOption) {
        return createTask(new BitmapDecoder(decodeOption));
    }

    public PictureTask<File> saveToFile(File outFile) {
        return createTask(new FileSaver(outFile));
    }

    public void getPictureAsync(PictureTask.ResultCallback<PictureData> callback) {

        // A FutureTask that has already finished does not run again. The dispatcher then receives
        // its stored result.
        PictureTask<PictureData> task = new PictureTask<PictureData>(captureTask);
        task.execute(callback);
    }

    public void displayOn(ImageView imageView) {
        // Null options mean BitmapFactory decodes with its defaults.
        PictureTask<Bitmap> pictureTask = decodeBitmap(null);
        pictureTask.execute(new ImageViewSetter(this, imageView));
    }

    public interface PictureProcessor<T> {

        T process(PictureData data);
    }
}

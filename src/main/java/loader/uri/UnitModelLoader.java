package loader.uri;

import load.DataSource;
import common.imageoption.Options;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import signature.ObjectKey;

/**
 * A simple {@link ModelLoader} that returns the given model as the data, keyed by an
 * {@link ObjectKey} of the model.
 *
 * @param <Model> The type of unit.
 */
public final class UnitModelLoader<Model> implements ModelLoader<Model, Model> {

    /**
     * One instance is shared by every model type through the unchecked cast in getInstance.
     */
    private static final UnitModelLoader<?> INSTANCE = new UnitModelLoader<Object>();

    @SuppressWarnings({"unchecked", "cast"})
    public static <T> UnitModelLoader<T> getInstance() {
        // The shared instance keeps no state of its model type.
        return (UnitModelLoader<T>) INSTANCE;
    }

    @Override
    public boolean handles(Model model) {
        return true;
    }

    @Override
    public LoadData<Model> buildLoadData(Model model, int width, int height, Options options) {
        // The model itself serves as both the key and the data, so no I/O takes place.
        return new LoadData<>(new ObjectKey(model), new UnitFetcher<Model>(model));
    }

    /**
     * Factory that returns a single instance of {@link UnitModelLoader}.
     *
     * @param <Model> The type of unit.
     */
    public static final class UnitModelLoaderFactory<Model>
            implements ModelLoaderFactory<Model, Model> {
        /**
         * One factory instance is likewise shared by every model type.
         */
        private static final UnitModelLoaderFactory<?> INSTANCE =
                new UnitModelLoaderFactory<Object>();

        @SuppressWarnings({"unchecked", "cast"})
        public static <T> UnitModelLoaderFactory<T> getInstance() {
            // The shared instance keeps no state of its model type.
            return (UnitModelLoaderFactory<T>) INSTANCE;
        }

        @Override
        public ModelLoader<Model, Model> build(MultiModelLoaderFactory multiFactory) {
            return UnitModelLoader.getInstance();
        }
    }

    private static final class UnitFetcher<Model> implements DataFetcher<Model> {

        private final Model model;

        UnitFetcher(Model model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super Model> callback) {
            // Delivers the model at once on the calling thread, so cancel and cleanup have nothing
            // to do.
            callback.onDataReady(model);
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @SuppressWarnings("unchecked")
        @Override
        public Class<Model> getDataClass() {
            // Reports the model's runtime class, which may be a subclass of Model. A null model
            // throws here.
            return (Class<Model>) model.getClass();
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public DataSource getDataSource() {
            // Reported as LOCAL because the data is already in memory.
            return DataSource.LOCAL;
        }
    }
}

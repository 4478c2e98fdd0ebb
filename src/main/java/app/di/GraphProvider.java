/*
 * Assembles a fixed dependency graph once, in the constructor, and keeps only the outermost
 * source, whose value get() returns cast to SimpleRequest. Each object is wrapped with
 * InstanceSources.wrap. The GraphSource is reached both directly and through a shared
 * GraphSourceProvider. The u_2 source is shared by a LazySource, ConfigFactory and ChatQuota, so
 * all three depend on the same instance source.
 */
package app.di;

import config.ConfigFactory;

import factory.ModuleFactory;

import inject.InstanceSource;
import inject.InstanceSources;

final class GraphProvider implements PanelSlideListener {
    private final InstanceSource component;

    GraphProvider(GraphSource source) {
        GraphSourceProvider module = new GraphSourceProvider(source);
        InstanceSource client = InstanceSources.wrap(new SubmitClickListener(module, 1));
        InstanceSource helper = InstanceSources.wrap(new SubmitClickListener(source, 0));
        InstanceSource map = InstanceSources.wrap(new LoadTitleTask(module));
        InstanceSource callRequest = InstanceSources.wrap(new ModuleFactory(module));
        // CombinedFactory receives both SubmitClickListener sources: one built on the provider
        // with 1, and one built on the raw source with 0.
        InstanceSource semaphore = InstanceSources.wrap(new CombinedFactory(client, helper, map, callRequest));
        InstanceSource chaton = InstanceSources.wrap(new androidx.lifecycle.u_2(module));
        LazySource view = new LazySource(chaton);
        InstanceSource imageRepository = InstanceSources.wrap(new ConfigFactory(module, chaton, map, view));
        InstanceSource imageFileManager = InstanceSources.wrap(new ChatQuota(semaphore, imageRepository, chaton));
        this.component = InstanceSources.wrap(new ChatUtils(imageFileManager));
    }

    @Override // app.di.PanelSlideListener
    public final SimpleRequest get() {
        return (SimpleRequest) this.component.get();
    }
}

/*
 * Holds the process-wide Flutter engine dependencies (loader, JNI factory, optional deferred
 * component manager and executor) and hands out one shared instance. getInstance builds a default
 * instance through the nested builder on first use and marks the injector as read. From then on
 * setInstance throws, so a custom injector must be installed before the first read. reset clears
 * both the instance and the read flag, letting tests start over. The builder fills only the
 * dependencies left unset, deriving the default loader from the JNI factory and executor.
 */
package io.flutter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class FlutterInjector {
  /**
   * Created lazily by getInstance unless setInstance supplied one first.
   */
  private static FlutterInjector instance;

  /**
   * Set on every getInstance call and cleared only by reset; while it is true, setInstance rejects
   * replacements.
   */
  private static boolean initialized;

  private DeferredComponentManager deferredComponentManager;
  private FlutterJNI.Factory flutterJniFactory;
  private FlutterLoader flutterLoader;
  private ExecutorService executorService;

  public static FlutterInjector getInstance() {
    // The flag is set before the null check, so even the call that builds the default instance
    // locks out later setInstance calls.
    initialized = true;
    if (instance == null) {
      instance = new FlutterInjector.FlutterInjectorBuilder().build();
    }
    return instance;
  }

  @VisibleForTesting
  public static void reset() {
    initialized = false;
    instance = null;
  }

  public static void setInstance(@NonNull FlutterInjector injector) {
    if (initialized) {
      throw new IllegalStateException(
          "Cannot change the FlutterInjector instance once it's been read. If you're trying to dependency inject, be sure to do so at the beginning of the program");
    }
    instance = injector;
  }

  @Nullable
  public DeferredComponentManager getDeferredComponentManager() {
    return deferredComponentManager;
  }

  public ExecutorService getExecutorService() {
    return executorService;
  }

  @NonNull
  public FlutterLoader getFlutterLoader() {
    return flutterLoader;
  }

  @NonNull
  public FlutterJNI.Factory getFlutterJniFactory() {
    return flutterJniFactory;
  }

  private FlutterInjector(
      @NonNull FlutterLoader flutterLoader,
      @Nullable DeferredComponentManager deferredComponentManager,
      @NonNull FlutterJNI.Factory flutterJniFactory,
      @NonNull ExecutorService executorService) {
    this.flutterLoader = flutterLoader;
    this.deferredComponentManager = deferredComponentManager;
    this.flutterJniFactory = flutterJniFactory;
    this.executorService = executorService;
  }

  public static final class FlutterInjectorBuilder {
    private DeferredComponentManager deferredComponentManager;
    private FlutterJNI.Factory flutterJniFactory;
    private FlutterLoader flutterLoader;
    private ExecutorService executorService;

    /**
     * Names threads flutter-worker-0, flutter-worker-1 and so on, counting per factory instance.
     */
    private class WorkerThreadFactory implements ThreadFactory {
      private int threadCount = 0;

      @Override
      public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setName("flutter-worker-" + threadCount++);
        return t;
      }
    }

    public FlutterInjector build() {
      // Defaults are filled first so the required dependencies reach the constructor non-null.
      fillDefaults();
      return new FlutterInjector(
          flutterLoader, deferredComponentManager, flutterJniFactory, executorService);
    }

    public FlutterInjectorBuilder setDeferredComponentManager(
        @Nullable DeferredComponentManager deferredComponentManager) {
      this.deferredComponentManager = deferredComponentManager;
      return this;
    }

    public FlutterInjectorBuilder setExecutorService(@NonNull ExecutorService executorService) {
      this.executorService = executorService;
      return this;
    }

    public FlutterInjectorBuilder setFlutterJniFactory(@NonNull FlutterJNI.Factory factory) {
      flutterJniFactory = factory;
      return this;
    }

    public FlutterInjectorBuilder setFlutterLoader(@NonNull FlutterLoader flutterLoader) {
      this.flutterLoader = flutterLoader;
      return this;
    }

    /**
     * Order matters, because the loader default needs both the JNI factory and the executor. For
     * example, a builder given only an executor still gets a fresh JNI factory, and that factory's
     * JNI plus the given executor build the loader.
     */
    private void fillDefaults() {
      if (flutterJniFactory == null) {
        flutterJniFactory = new FlutterJNI.Factory();
      }
      if (executorService == null) {
        // A cached pool creates threads on demand and reuses idle ones, each named by
        // WorkerThreadFactory.
        executorService = Executors.newCachedThreadPool(new WorkerThreadFactory());
      }
      if (flutterLoader == null) {
        flutterLoader = new FlutterLoader(flutterJniFactory.provideFlutterJNI(), executorService);
      }
    }
  }
}

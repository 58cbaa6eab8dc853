package androidx.lifecycle;

/**
 * ViewModelProvider是一个工具类，通过给定的{@link Factory}创建ViewModel，
 * 并保存在给定的{@link ViewModelStore}中。
 */
public class ViewModelProvider {

    private final Factory a;
    private final ViewModelStore b;

    /**
     * Creates a {@code ViewModelProvider}, which will create {@code ViewModel}s via the given
     * {@code Factory} and retain them in the given {@link ViewModelStore}.
     *
     * @param owner   {@link ViewModelStore} which will be used to retain {@code ViewModel}s.
     * @param factory a {@code Factory} which will be used to instantiate
     *                new {@code ViewModel}s
     */
    public ViewModelProvider(ViewModelStore owner, Factory factory) {
        // Neither argument is checked; a null factory fails only when the first instance has to be
        // created.
        this.a = factory;
        this.b = owner;
    }

    /**
     * Returns an existing ViewModel or creates a new one, keyed by the class's canonical name.
     * 返回一个已存在的ViewModel、或者是新创建的一个ViewModel
     *
     * @param modelClass The class of the ViewModel to create an instance of it if it is not present.
     * @param <T>        The type parameter for the ViewModel.
     * @return A ViewModel that is an instance of the given type {@code T}.
     */
    public <T extends ViewModel> T get(Class<T> modelClass) {
        String canonicalName = modelClass.getCanonicalName();
        // getCanonicalName() returns null for local and anonymous classes, so they cannot produce
        // a stable key.
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // For a class com.example.MainViewModel the key becomes
        // "androidx.lifecycle.ViewModelProvider.DefaultKey:com.example.MainViewModel". The prefix
        // keeps default keys apart from custom keys passed to b(key, modelClass), unless a caller
        // uses the same prefix.
        return b("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, modelClass);
    }

    /**
     * Returns an existing ViewModel associated with a given key, or creates a new one
     * with the factory and stores it under that key.
     * <p>
     * 如果factory是{@link KeyedFactory}，则用key创建{@code ViewModel}；否则用{@link Factory}创建。
     *
     * @param key        The key to use to identify the ViewModel. 标示ViewModel的key
     * @param modelClass The class of the ViewModel to create an instance of it if it is not present.
     *                   创建一个ViewModel的类型参数，如果它不存在的话。
     * @param <T>        The type parameter for the ViewModel. ViewModel的泛型
     * @return A ViewModel that is an instance of the given type {@code T}.
     */
    public <T extends ViewModel> T b(String key, Class<T> modelClass) {
        // 查找ViewModel
        ViewModel viewModel = b.b(key);

        // 找到ViewModel
        if (modelClass.isInstance(viewModel)) {
            // isInstance has already proved the type, so this cast cannot fail.
            return (T) viewModel;
        }

        // 没有找到创建viewModel
        Factory localFactory = a;
        // KeyedFactory.a always throws, so a keyed factory must be called through b with the key.
        if (localFactory instanceof KeyedFactory) {
            viewModel = ((KeyedFactory) localFactory).b(key, modelClass);
        } else {
            viewModel = (localFactory).a(modelClass);
        }

        // 存储viewModel
        b.c(key, viewModel);
        return (T) viewModel;
    }

    /**
     * Implementations of {@code Factory} interface are responsible to instantiate ViewModels.
     * {@code Factory}接口的实现用来实例化一个ViewModels
     */
    public interface Factory {
        /**
         * Creates a new instance of the given {@code Class}.
         * 创建一给定的{@code Class}的新的实例
         * <p>
         *
         * @param modelClass a {@code Class} whose instance is requested
         * @param <T>        The type parameter for the ViewModel.
         * @return a newly created ViewModel
         * @see KeyedFactory
         */
        <T extends ViewModel> T a(Class<T> modelClass);
    }

    /**
     * {@code KeyedFactory}的实现用给定的key创建ViewModels，
     * 不支持不带key的创建方式。
     */
    abstract static class KeyedFactory implements Factory {

        /**
         * Keyed factories reject creation without a key; this always throws.
         */
        @Override
        public <T extends ViewModel> T a(Class<T> modelClass) {
            throw new UnsupportedOperationException(
                    "create(String, Class<?>) must be called on implementaions of KeyedFactory");
        }

        /**
         * 创建一个给定key和{@code Class}的ViewModel的新实例
         *
         * @param key        标示ViewModel的key
         * @param modelClass 被请求的类型
         * @param <T>        此ViewModel的类型参数
         * @return 一个新创建的ViewModel
         */
        public abstract <T extends ViewModel> T b(String key, Class<T> modelClass);
    }

}

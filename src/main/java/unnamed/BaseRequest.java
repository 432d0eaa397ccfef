package unnamed;

public abstract class BaseRequest implements FileSystem {
}

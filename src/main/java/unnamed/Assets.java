package unnamed;

public final class Assets {
}

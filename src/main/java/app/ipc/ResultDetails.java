package app.ipc;

/**
 * What a {@link ResultStub} hands over, fetched or pushed; its callers read nothing from it yet.
 */
public interface ResultDetails {
}

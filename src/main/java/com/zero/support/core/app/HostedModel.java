package com.zero.support.core.app;

/**
 * A model that lives with a FragmentHost: attached by attachModel, detached with the host.
 */
public class HostedModel extends ModelBinder {
}

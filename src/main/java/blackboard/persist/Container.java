package blackboard.persist;

/**
 * Where stored objects live. Queries and mappings receive it to know their store.
 */
public interface Container
{
}

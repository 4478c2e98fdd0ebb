/*
 * Immutable record of an account's id, name, alias, token and two timestamps, where equality
 * depends only on the id.
 */
package app.effect;

public final class Identity
{
    public final String id;
    public final String name;
    public final String alias;
    public final String token;
    public final long createdAt;
    public final long updatedAt;

    public Identity(String id, String name, String alias, String token, long createdAt, long updatedAt)
    {
        this.id = id;
        this.alias = alias;
        this.name = name;
        this.token = token;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    @Override
    public final boolean equals(Object obj)
    {
        // Two identities with the same id are equal even when every other field differs.
        return id.equals(((Identity)obj).id);
    }
}

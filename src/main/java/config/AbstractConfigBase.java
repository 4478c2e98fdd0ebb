/*
 * Empty abstract base class with only a public no-argument constructor.
 */
package config;

abstract class AbstractConfigBase {
    public AbstractConfigBase() {}
}

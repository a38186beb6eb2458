// Stand-in for Expo's module host (expo-modules-core, not served by the registry): only the
// members this project's module calls. A module describes itself in definition().
package expo.modules.kotlin.modules

abstract class Module {
  abstract fun definition(): ModuleDefinitionData
}

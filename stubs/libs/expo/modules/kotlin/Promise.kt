// Stand-in for Expo's module host (expo-modules-core, not served by the registry): only the
// members this project's module calls. The host hands one to an AsyncFunction and reads back
// what the function resolved.
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)
}

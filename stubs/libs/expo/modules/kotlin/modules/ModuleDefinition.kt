// Stand-in for Expo's module host (expo-modules-core, not served by the registry): only the
// members this project's module calls: the ModuleDefinition { } DSL with Name, Function (no
// arguments, 3 and 4 typed arguments) and AsyncFunction taking a Promise. The definition keeps
// each function by name so that a host (the example, the tests) can call it with arguments, as
// Expo's JS bridge would; arguments are cast to the lambda's declared types on the way in.
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise

@Suppress("FunctionName")
inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()

@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinitionBuilder {
  @PublishedApi internal var name: String? = null
  @PublishedApi internal val functions = LinkedHashMap<String, (List<Any?>) -> Any?>()
  @PublishedApi internal val asyncFunctions = LinkedHashMap<String, (List<Any?>, Promise) -> Unit>()

  fun Name(name: String) {
    this.name = name
  }

  @PublishedApi internal fun addFunction(name: String, arity: Int, call: (List<Any?>) -> Any?) {
    functions[name] = { args ->
      require(args.size == arity) { "$name takes $arity arguments, got ${args.size}" }
      call(args)
    }
  }

  inline fun <R> Function(name: String, crossinline body: () -> R) =
    addFunction(name, 0) { body() }

  inline fun <R, reified P0, reified P1, reified P2> Function(
    name: String,
    crossinline body: (P0, P1, P2) -> R
  ) = addFunction(name, 3) { a -> body(a[0] as P0, a[1] as P1, a[2] as P2) }

  inline fun <R, reified P0, reified P1, reified P2, reified P3> Function(
    name: String,
    crossinline body: (P0, P1, P2, P3) -> R
  ) = addFunction(name, 4) { a -> body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3) }

  // An AsyncFunction here takes only the Promise and throws on any argument, unlike Expo, whose
  // AsyncFunction may also take typed arguments before the Promise.
  fun AsyncFunction(name: String, body: (Promise) -> Unit) {
    asyncFunctions[name] = { args, promise ->
      require(args.isEmpty()) { "$name takes 0 arguments, got ${args.size}" }
      body(promise)
    }
  }

  @PublishedApi internal fun build() = ModuleDefinitionData(name, functions, asyncFunctions)
}

class ModuleDefinitionData(
  val name: String?,
  private val functions: Map<String, (List<Any?>) -> Any?>,
  private val asyncFunctions: Map<String, (List<Any?>, Promise) -> Unit>
) {
  val functionNames: Set<String> get() = functions.keys + asyncFunctions.keys

  /** Calls a Function by name; a Unit result comes back as null (JS undefined). */
  fun callFunction(name: String, vararg args: Any?): Any? {
    val function = functions[name] ?: throw IllegalArgumentException("no Function $name")
    return function(args.toList()).takeUnless { it == Unit }
  }

  /** Calls an AsyncFunction by name; its result goes to the promise. */
  fun callAsyncFunction(name: String, promise: Promise, vararg args: Any?) {
    val function = asyncFunctions[name] ?: throw IllegalArgumentException("no AsyncFunction $name")
    function(args.toList(), promise)
  }
}

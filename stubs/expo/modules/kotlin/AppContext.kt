// Stand-in for the Expo / React Native runtime (not the real one, which can't be had here): the host
// side that loads modules with an Android Context, calls their functions by name with JavaScript-like
// values (numbers as Double, arrays as lists), reads their constants, hands on the events they send
// and destroys them.
package expo.modules.kotlin

import android.content.Context
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData

class AppContext(
  val reactContext: Context?,
  private val onEvent: (module: String, name: String, body: Map<String, Any?>?) -> Unit,
) {
  private val modules = LinkedHashMap<String, Pair<Module, ModuleDefinitionData>>()

  fun register(module: Module) {
    module.appContext = this
    val definition = module.definition()
    modules[definition.name] = module to definition
    definition.onCreate.forEach { it() }
  }

  private fun definition(module: String) =
    modules[module]?.second ?: throw IllegalArgumentException("no module $module")

  fun constant(module: String, name: String): Any? =
    (definition(module).constants[name] ?: throw IllegalArgumentException("no constant $name"))()

  @Suppress("UNCHECKED_CAST")
  fun call(module: String, function: String, vararg args: Any?): Any? {
    val body = definition(module).functions[function] ?: throw IllegalArgumentException("no function $function")
    return when (args.size) {
      0 -> (body as () -> Any?)()
      1 -> (body as (Any?) -> Any?)(args[0])
      5 -> (body as (Any?, Any?, Any?, Any?, Any?) -> Any?)(args[0], args[1], args[2], args[3], args[4])
      else -> throw IllegalArgumentException("unsupported argument count ${args.size}")
    }
  }

  internal fun send(module: Module, name: String, body: Map<String, Any?>?) {
    onEvent(modules.entries.first { it.value.first === module }.key, name, body)
  }

  fun destroy() {
    modules.values.forEach { (_, definition) -> definition.onDestroy.forEach { it() } }
    modules.clear()
  }
}

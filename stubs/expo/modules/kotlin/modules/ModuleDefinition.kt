// Stand-in for the Expo module definition builder (not the real Expo runtime): it keeps what a module
// declares so that the stand-in host (AppContext) can find and call it.
package expo.modules.kotlin.modules

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionData.() -> Unit) = ModuleDefinitionData().apply(block)

@Suppress("FunctionName")
class ModuleDefinitionData {
  var name = ""
  val constants = HashMap<String, () -> Any?>()
  val functions = HashMap<String, Function<Any?>>()
  val onCreate = ArrayList<() -> Unit>()
  val onDestroy = ArrayList<() -> Unit>()

  fun Name(name: String) { this.name = name }
  fun Constant(name: String, value: () -> Any?) { constants[name] = value }
  fun Events(vararg names: String) {}
  fun Function(name: String, body: Function<Any?>) { functions[name] = body }
  fun AsyncFunction(name: String, body: Function<Any?>) { functions[name] = body }
  fun OnCreate(body: () -> Unit) { onCreate.add(body) }
  fun OnDestroy(body: () -> Unit) { onDestroy.add(body) }
}

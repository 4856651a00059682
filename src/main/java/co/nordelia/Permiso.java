package co.nordelia;

/**
 * Permiso de un usuario; Obj_Registro declara una lista de ellos sin usar sus miembros.
 */
public class Permiso {
}

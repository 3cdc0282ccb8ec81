package org.fenvaria.kafka.connector.infrastructure.inputadapter;

/**
 * Interfaz que deberán implementar todos los adaptadores del input. Todos los
 * Consumidores del sistema comparten la raiz común de esta definición.
 */
public interface InputAdapter {

}

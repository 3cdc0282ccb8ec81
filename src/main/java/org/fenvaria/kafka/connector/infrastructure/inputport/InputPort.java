package org.fenvaria.kafka.connector.infrastructure.inputport;

/**
 * Interfaz raíz común de los puertos de entrada del sistema.
 */
public interface InputPort {

}

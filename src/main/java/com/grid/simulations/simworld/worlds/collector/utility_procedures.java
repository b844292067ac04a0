package com.grid.simulations.simworld.worlds.collector;

// utility procedures

public class utility_procedures {
}

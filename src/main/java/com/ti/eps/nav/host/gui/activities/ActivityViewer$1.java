package com.ti.eps.nav.host.gui.activities;
